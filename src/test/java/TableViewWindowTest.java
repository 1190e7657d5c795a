/*
 * Checks TableViewWindow on the two-dimensional CN table of mach.out, opened through the main
 * window's View handler. Each row shows one combination of breakpoints, with the last dimension
 * varying fastest, and ends in that combination's value. Only the value cells can be edited, and a
 * value that is not a number brings up a dialog and leaves the cell unchanged. The Edit menu
 * copies the selected cells as tab separated text and pastes text back only into value cells.
 * GeneralFormat is checked separately for formatting and parsing.
 */
import rentevan.swing.DecimalField;
import rentevan.util.GeneralFormat;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Viewing and editing a table, copy and paste, and the general number format.
 */
class TableViewWindowTest {

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
    }

    //The view window that View opens on the 2-D CN table of a main window opened from mach.out:
    private static TableViewWindow view() throws Exception {
        MainWindow main = GuiTestSupport.windowFromDataFiles("mach.out");
        JList list = GuiTestSupport.find(main.getContentPane(), JList.class);
        // The view windows already showing are recorded so that the one View opens can be told
        // apart from those of other tests.
        List<TableViewWindow> views = GuiTestSupport.showingWindows(TableViewWindow.class);
        GuiTestSupport.runOnEdt(() -> {
            list.setSelectedIndex(0);
            main.handleView(null);
        });
        List<TableViewWindow> opened = GuiTestSupport.showingWindows(TableViewWindow.class);
        opened.removeAll(views);
        assertEquals(1, opened.size());
        return opened.get(0);
    }

    private static JTable table(TableViewWindow window) {
        return GuiTestSupport.find(window.getContentPane(), JTable.class);
    }

    @Test
    void rowsShowBreakpointsAndValue() throws Exception {
        TableViewWindow view = view();
        TableModel model = table(view).getModel();
        assertEquals("CN(MACH, ALPHA)", view.getTitle());
        // Two breakpoint columns plus the value column, and 3 x 3 = 9 rows.
        assertEquals(3, model.getColumnCount());
        assertEquals(9, model.getRowCount());
        assertEquals("ALPHA", model.getColumnName(1));
        assertEquals("CN", model.getColumnName(2));
        // Row 4 is MACH index 1 with ALPHA index 1, because ALPHA cycles through its three
        // breakpoints in each MACH group.
        assertEquals("4", model.getValueAt(4, 0));
        assertEquals("5", model.getValueAt(4, 1));
        assertEquals("0.65", model.getValueAt(4, 2));
        assertEquals("6", model.getValueAt(8, 0));
        assertEquals("10", model.getValueAt(8, 1));
        // Breakpoint cells are read-only, and only the value column can be edited.
        assertFalse(model.isCellEditable(4, 1));
        assertTrue(model.isCellEditable(4, 2));
    }

    @Test
    void editingAValueSetsTheTableAndBadInputIsRefused() throws Exception {
        JTable table = table(view());
        GuiTestSupport.runOnEdt(() -> {
            startEdit(table, 1, "0.5");
            // stopCellEditing commits the typed text to the table.
            table.getCellEditor().stopCellEditing();
        });
        // The model reads each cell from the table, so this is the value the table holds.
        assertEquals("0.5", table.getModel().getValueAt(1, 2));

        GuiTestSupport.runOnEdt(() -> startEdit(table, 1, "abc"));
        // Stopping the edit with text that is not a number brings up the modal message, so it runs
        // through answerDialog, and the cell keeps 0.5.
        String message = GuiTestSupport.answerDialog(() -> table.getCellEditor().stopCellEditing(),
                JOptionPane.OK_OPTION);
        assertEquals("Please enter a number.", message);
        assertEquals("0.5", table.getModel().getValueAt(1, 2));
    }

    //Type text into a value cell's editor:
    private static void startEdit(JTable table, int row, String text) {
        table.editCellAt(row, 2);
        ((DecimalField) table.getEditorComponent()).setText(text);
    }

    @Test
    void editMenuCopiesAndPastesCells() throws Exception {
        TableViewWindow view = view();
        JTable table = table(view);
        TableModel model = table.getModel();
        JMenu edit = view.getJMenuBar().getMenu(1);
        GuiTestSupport.runOnEdt(() -> {
            // Extending from ALPHA at row 0 to CN at row 1 selects two columns of two rows; the
            // fifth Edit item copies them as tab separated rows, each ending in a newline.
            table.changeSelection(0, 1, false, false);
            table.changeSelection(1, 2, false, true);
            edit.getItem(4).doClick();
        });
        assertEquals("0\t0.2\n5\t0.45\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // Pasted from the value column on, only the value cells take the numbers.
        GuiTestSupport.runOnEdt(() -> {
            // Pasting the two copied rows at row 6, column 1 leaves ALPHA at 0, sets rows 6 and 7
            // to 0.2 and 0.45, and leaves row 8 at 1.6.
            table.changeSelection(6, 1, false, false);
            edit.getItem(5).doClick();
        });
        assertEquals(List.of("0", "0.2", "0.45", "1.6"), List.of(model.getValueAt(6, 1),
                model.getValueAt(6, 2), model.getValueAt(7, 2), model.getValueAt(8, 2)));
    }

    @Test
    void generalFormatWritesAndReadsBackNumbers() throws Exception {
        NumberFormat format = new GeneralFormat();
        // Plain (rounded to ten digits), zero, and the exponent form.
        double[] numbers = {0.1 + 0.2, 0, 1.5e-7};
        // 0.1 + 0.2 is not exactly 0.3 as a double, so "0.3" comes only from the ten digit
        // rounding, while 1.5e-7 takes the exponent form.
        String[] texts = {"0.3", "0", "1.5E-7"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(texts[i], format.format(numbers[i]));
            assertEquals(Double.parseDouble(texts[i]), format.parse(texts[i]).doubleValue());
        }
        // Trailing characters, empty text, NaN and an exponent with no digits must all fail to
        // parse.
        for (String bad : new String[]{"1.2x", "", "NaN", "1e"}) {
            assertThrows(ParseException.class, () -> format.parse(bad), bad);
        }
    }
}
