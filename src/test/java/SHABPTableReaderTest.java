/*
 * Checks how the S/HABP reader turns its case output into tables. A single case gives
 * one-dimensional tables over the swept angle, and Mach or beta cases give two- and
 * three-dimensional tables ordered outer to inner. The tests also cover sweeps grouped by the held
 * angle, format detection with a stream left ready to read, and errors that name the bad line.
 * Through the main window they check the list of tables, removing selected tables after a
 * confirmation, and the messages for unreadable and missing files. The value and breakpoints
 * helpers are package visible, and CSVTableReaderTest uses them as well.
 */
import rentevan.js.tables.FTableList;
import rentevan.js.tables.Float64Table;
import rentevan.js.tables.SHABPTableReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.jscience.mathematics.number.Integer64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reading S/HABP files into tables, and the main window's list of them.
 */
class SHABPTableReaderTest {

    /**
     * Every file read here gives these six coefficient tables, in this order.
     */
    private static final List<String> NAMES = List.of("CN", "CA", "CMb", "CYb", "CLNb", "CLLb");

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
    }

    /**
     * Builds the index list the table expects, one Integer64 position per dimension, in dimension
     * order.
     */
    static double value(Float64Table table, int... pos) {
        List<Integer64> index = new ArrayList<>();
        for (int i : pos) {
            index.add(Integer64.valueOf(i));
        }
        return table.getValue(index);
    }

    /**
     * Copies a dimension's breakpoints so they can be compared with assertArrayEquals.
     */
    static double[] breakpoints(Float64Table table, int dim) {
        double[] bp = new double[table.getNumBreakpoints(dim)];
        for (int i = 0; i < bp.length; i++) {
            bp[i] = table.getBreakpoint(dim, i);
        }
        return bp;
    }

    private static List<String> names(FTableList tables) {
        List<String> names = new ArrayList<>();
        for (Float64Table table : tables) {
            names.add(table.getName());
        }
        return names;
    }

    @Test
    void oneCaseGivesOneDimensionalTablesOverTheSweptAngle() throws Exception {
        FTableList alpha = GuiTestSupport.read("alpha.out");
        assertEquals(NAMES, names(alpha));
        Float64Table cn = alpha.get(0);
        assertEquals(1, cn.getDimensions());
        assertEquals("ALPHA", cn.getIndepName(0));
        assertArrayEquals(new double[]{0, 5, 10, 15, 20}, breakpoints(cn, 0));
        // Position 2 is ALPHA 10.
        assertEquals(1.2, value(cn, 2), 1e-12);
        // The third table is CMb, read at ALPHA 15.
        assertEquals(-0.15, value(alpha.get(2), 3), 1e-12);

        Float64Table cyb = GuiTestSupport.read("beta.out").get(3);
        assertEquals("BETA", cyb.getIndepName(0));
        assertArrayEquals(new double[]{-5, 0, 5}, breakpoints(cyb, 0));
        // Position 2 is BETA 5.
        assertEquals(0.05, value(cyb, 2), 1e-12);
    }

    @Test
    void machCasesGiveTwoAndThreeDimensionalTables() throws Exception {
        FTableList mach = GuiTestSupport.read("mach.out");
        assertEquals(NAMES, names(mach));
        Float64Table cn = mach.get(0);
        assertEquals(List.of("MACH", "ALPHA"), List.of(cn.getIndepName(0), cn.getIndepName(1)));
        assertArrayEquals(new double[]{2, 4, 6}, breakpoints(cn, 0));
        assertArrayEquals(new double[]{0, 5, 10}, breakpoints(cn, 1));
        // Positions (1, 1) are MACH 4 and ALPHA 5, the same 0.65 that the lookup and plot tests
        // expect.
        assertEquals(0.65, value(cn, 1, 1), 1e-12);
        assertEquals(1.6, value(cn, 2, 2), 1e-12);

        Float64Table ca = GuiTestSupport.read("beta3d.out").get(1);
        assertEquals(3, ca.getDimensions());
        assertEquals(List.of("BETA", "MACH", "ALPHA"),
                List.of(ca.getIndepName(0), ca.getIndepName(1), ca.getIndepName(2)));
        assertArrayEquals(new double[]{0, 5}, breakpoints(ca, 0));
        assertArrayEquals(new double[]{2, 4}, breakpoints(ca, 1));
        // BETA is the outermost dimension of this three-dimensional table, so (1, 1, 2) is BETA 5,
        // MACH 4 and the third ALPHA.
        assertEquals(0.09, value(ca, 1, 1, 2), 1e-12);
        assertEquals(0.655, value(GuiTestSupport.read("beta3d.out").get(0), 1, 1, 1), 1e-12);

        // BETA sweeps at ALPHA 4 and 8, at Mach 3 and then 5, are grouped by the held ALPHA.
        String beta = Files.readString(GuiTestSupport.dataFile("beta.out").toPath());
        // Everything before the first " ***" is kept once as the header; the rest is appended four
        // times, with the ALPHA row start and the Mach field rewritten for each pair of Mach 3 or
        // 5 with ALPHA 4 or 8.
        int first = beta.indexOf(" ***");
        StringBuilder cases = new StringBuilder(beta.substring(0, first));
        for (String m : new String[]{"3", "5"}) {
            for (String alpha : new String[]{"\n  4 ", "\n  8 "}) {
                cases.append(beta.substring(first).replace("\n  4 ", alpha).replace("   3   3000", "   " + m + "   3000"));
            }
        }
        cn = new SHABPTableReader().read(new ByteArrayInputStream(cases.toString().getBytes(StandardCharsets.US_ASCII))).get(0);
        // Mach becomes the outer dimension and ALPHA the second, though the cases list ALPHA 4 and
        // 8 inside each Mach.
        assertArrayEquals(new double[]{3, 5}, breakpoints(cn, 0));
        assertArrayEquals(new double[]{4, 8}, breakpoints(cn, 1));
    }

    @Test
    void canReadDataFindsTheCodeNameAndResetsTheStream() throws Exception {
        SHABPTableReader reader = new SHABPTableReader();
        byte[] data = Files.readAllBytes(GuiTestSupport.dataFile("alpha.out").toPath());
        BufferedInputStream input = new BufferedInputStream(new ByteArrayInputStream(data));
        // The result is 1 when the header is found; the read that follows succeeds only if
        // detection reset the buffered stream to its start.
        assertEquals(1, reader.canReadData("alpha.out", input));
        assertEquals(NAMES, names(reader.read(input)));

        // A short line that names the code is not the header.
        byte[] other = "S/HABP\nALPHA,CN\n0,1\n".getBytes(StandardCharsets.US_ASCII);
        // A text whose short first line is just the code name gets 0, so the CSV text is not
        // claimed.
        assertEquals(0, reader.canReadData("a.out", new BufferedInputStream(new ByteArrayInputStream(other))));
    }

    @Test
    void brokenDataRowIsAnErrorNamingItsLine() throws Exception {
        String text = Files.readString(GuiTestSupport.dataFile("alpha.out").toPath());
        // Appending x to a number on one data row makes that row unreadable.
        String bad = text.replace("  10 0 1.2 ", "  10 0 1.2x ");
        // The 1-based line number is found by splitting on newlines and locating the changed row.
        int line = List.of(bad.split("\n")).indexOf(bad.lines().filter(l -> l.contains("1.2x")).findFirst().get()) + 1;
        IOException e = assertThrows(IOException.class, () -> new SHABPTableReader().read(
                new ByteArrayInputStream(bad.getBytes(StandardCharsets.US_ASCII))));
        assertTrue(e.getMessage().contains("line " + line), e.getMessage());

        // Cutting the same row short must report the same line.
        String shortRow = text.replace("  10 0 1.2 ", "  10 ");
        e = assertThrows(IOException.class, () -> new SHABPTableReader().read(
                new ByteArrayInputStream(shortRow.getBytes(StandardCharsets.US_ASCII))));
        assertTrue(e.getMessage().contains("line " + line), e.getMessage());
    }

    @Test
    void mainWindowListsTheTablesOfEachFileAndRemovesSelected() throws Exception {
        MainWindow window = GuiTestSupport.windowFromDataFiles("alpha.out", "beta3d.out");
        JList list = GuiTestSupport.find(window.getContentPane(), JList.class);
        List<String> labels = labels(list);
        // Two files of six tables each give twelve entries, and each label shows the breakpoint
        // counts per dimension.
        assertEquals(12, labels.size());
        assertEquals("CN  - (5)", labels.get(0));
        // Index 6 is the first table of beta3d.out, the second file.
        assertEquals("CN  - (2x2x3)", labels.get(6));

        GuiTestSupport.runOnEdt(() -> list.setSelectedIndices(new int[]{0, 6}));
        // Remove asks for confirmation with a message naming the selected tables, and YES removes
        // them.
        String message = GuiTestSupport.answerDialog(() -> window.handleRemove(null), JOptionPane.YES_OPTION);
        assertTrue(message.contains("CN, CN"), message);
        labels = labels(list);
        assertEquals(10, labels.size());
        // With entries 0 and 6 gone, each file's CA table moves up to indexes 0 and 5.
        assertEquals("CA  - (5)", labels.get(0));
        assertEquals("CA  - (2x2x3)", labels.get(5));
        // This window is closed; the first window that startApp opened stays open.
        GuiTestSupport.runOnEdt(() -> window.handleClose(null));
    }

    @Test
    void unreadableAndMissingFilesAreReported(@TempDir Path dir) throws Exception {
        // A window opened with no files, used only for its openFile messages.
        MainWindow window = GuiTestSupport.windowFromDataFiles();
        File text = Files.writeString(dir.resolve("notes.txt"), "no tables\n").toFile();
        assertEquals("No reader can read the file \"notes.txt\".",
                GuiTestSupport.answerDialog(() -> window.openFile(text), JOptionPane.OK_OPTION));
        File missing = dir.resolve("missing.out").toFile();
        assertEquals("The file \"missing.out\" does not exist.",
                GuiTestSupport.answerDialog(() -> window.openFile(missing), JOptionPane.OK_OPTION));
        GuiTestSupport.runOnEdt(() -> window.handleClose(null));
    }

    /**
     * The model is read on the event thread, and each entry is turned into its label text.
     */
    static List<String> labels(JList list) throws Exception {
        return GuiTestSupport.onEdt(() -> {
            ListModel model = list.getModel();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++) {
                labels.add(String.valueOf(model.getElementAt(i)));
            }
            return labels;
        });
    }
}
