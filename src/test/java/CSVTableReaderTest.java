/*
 * Checks that Save As in the main window writes the selected tables, together with the notes of
 * the window's first file, to a comma separated file. The factory must recognise that file, and
 * reading it back must give the same names, breakpoints and values as reading the data files
 * directly. A second test gives malformed text to the reader and checks that the error names the
 * right line. GuiTestSupport starts the program, runs work on the event thread and answers the
 * file dialog. The breakpoints and value helpers of SHABPTableReaderTest compare the tables.
 */
import rentevan.js.tables.CSVTableReader;
import rentevan.js.tables.FTReaderFactory;
import rentevan.js.tables.FTableList;
import rentevan.js.tables.FTableReader;
import rentevan.js.tables.Float64Table;
import rentevan.swing.MDIApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Saving tables as comma separated values from the main window, and reading them back.
 */
class CSVTableReaderTest {

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
    }

    @Test
    void saveAsWritesTheSelectedTablesAndNotesThatReadBackTheSame(@TempDir Path dir) throws Exception {
        // The notes of a main window are those of its first file.
        MainWindow window = GuiTestSupport.windowFromDataFiles("notes.csv", "beta3d.out");
        JList list = GuiTestSupport.find(window.getContentPane(), JList.class);
        // The fifth item of the first menu is taken as the Save As submenu, and its first entry is
        // the one that writes the file checked below as tables.csv.
        JMenu saveAs = (JMenu) window.getJMenuBar().getMenu(0).getItem(4);
        // The file dialog opens in the preferences' last path, so pointing it at the temporary
        // directory puts the saved file there; the assertion below checks the directory the dialog
        // showed.
        MDIApplication.getInstance().getPreferences().setLastPath(dir.toString());
        // The expected tables below are the first table of notes.csv and the third of beta3d.out,
        // so index 3 lands on beta3d.out's third table only because notes.csv adds a single entry
        // to the list.
        GuiTestSupport.runOnEdt(() -> list.setSelectedIndices(new int[]{0, 3}));
        // The name is chosen without its extension, which Save As adds.
        assertEquals(dir.toString(), GuiTestSupport.answerFileDialog(saveAs.getItem(0)::doClick, "tables"));

        File file = dir.resolve("tables.csv").toFile();
        FTableReader reader = FTReaderFactory.getReader(file);
        assertEquals("Comma separated values", reader.toString());
        FTableList back;
        try (InputStream input = new FileInputStream(file)) {
            back = reader.read(input);
        }
        // The second note keeps its leading space and its comma, so it must survive the trip
        // through a comma separated file whole.
        assertEquals(List.of("first note", " second, with a comma"), back.getAllNotes());
        assertEquals(2, back.size());
        Float64Table[] tables = {GuiTestSupport.read("notes.csv").get(0), GuiTestSupport.read("beta3d.out").get(2)};
        for (int t = 0; t < 2; t++) {
            Float64Table expected = tables[t];
            Float64Table actual = back.get(t);
            assertEquals(expected.toString(), actual.toString());
            for (int d = 0; d < expected.getDimensions(); d++) {
                assertArrayEquals(SHABPTableReaderTest.breakpoints(expected, d),
                        SHABPTableReaderTest.breakpoints(actual, d));
            }
            assertEquals(expected.size(), actual.size());
            // Every value, its breakpoint indexes found from the last dimension back.
            int dims = expected.getDimensions();
            for (int index = 0; index < expected.size(); index++) {
                int[] pos = new int[dims];
                // The last dimension varies fastest; for a 2x2x3 table, index 7 gives 7 % 3 = 1,
                // then 2 % 2 = 0, then 1 % 2 = 1, so pos is {1, 0, 1}.
                for (int d = dims - 1, rest = index; d >= 0; rest /= expected.getNumBreakpoints(d), d--) {
                    pos[d] = rest % expected.getNumBreakpoints(d);
                }
                assertEquals(SHABPTableReaderTest.value(expected, pos), SHABPTableReaderTest.value(actual, pos));
            }
        }
    }

    @Test
    void malformedBlocksAreErrorsNamingTheLine() {
        String[] files = {
            "#note\nALPHA,CN\n0,1\n5,x\n",
            "ALPHA,CN\n0,1\n\nALPHA,BETA,CA\n0,0,1\n0,5,2\n5,0,3\n",
            "ALPHA,BETA,CA\n0,0,1\n0,5\n"};
        int[] lines = {4, 4, 3};
        for (int i = 0; i < files.length; i++) {
            InputStream input = new ByteArrayInputStream(files[i].getBytes(StandardCharsets.UTF_8));
            // Each text gets its own stream and a new reader, so no state carries over from the
            // previous case.
            IOException e = assertThrows(IOException.class, () -> new CSVTableReader().read(input));
            assertEquals("Could not read the data on line " + lines[i] + ".", e.getMessage());
        }
    }
}
