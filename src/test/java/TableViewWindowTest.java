import rentevan.js.tables.Float64Table;
import rentevan.swing.DecimalField;
import rentevan.util.GeneralFormat;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.text.NumberFormat;
import java.text.ParseException;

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

    //A view window of the 2-D CN table of mach.out, and its JTable:
    private static Object[] view() throws Exception {
        Float64Table cn = GuiTestSupport.read("mach.out").get(0);
        TableViewWindow window = GuiTestSupport.onEdt(() -> {
            TableViewWindow w = new TableViewWindow(cn);
            w.setVisible(true);
            return w;
        });
        return new Object[]{cn, window, GuiTestSupport.find(window.getContentPane(), JTable.class)};
    }

    @Test
    void rowsShowBreakpointsAndValue() throws Exception {
        Object[] view = view();
        TableModel model = ((JTable) view[2]).getModel();
        assertEquals("CN(MACH, ALPHA)", ((TableViewWindow) view[1]).getTitle());
        assertEquals(3, model.getColumnCount());
        assertEquals(9, model.getRowCount());
        assertEquals("ALPHA", model.getColumnName(1));
        assertEquals("CN", model.getColumnName(2));
        assertEquals("4", model.getValueAt(4, 0));
        assertEquals("5", model.getValueAt(4, 1));
        assertEquals("0.65", model.getValueAt(4, 2));
        assertEquals("6", model.getValueAt(8, 0));
        assertEquals("10", model.getValueAt(8, 1));
        assertFalse(model.isCellEditable(4, 1));
        assertTrue(model.isCellEditable(4, 2));
    }

    @Test
    void editingAValueSetsTheTableAndBadInputIsRefused() throws Exception {
        Object[] view = view();
        Float64Table cn = (Float64Table) view[0];
        JTable table = (JTable) view[2];
        GuiTestSupport.runOnEdt(() -> {
            startEdit(table, 1, "0.5");
            table.getCellEditor().stopCellEditing();
        });
        assertEquals(0.5, SHABPTableReaderTest.value(cn, 0, 1));

        GuiTestSupport.runOnEdt(() -> startEdit(table, 1, "abc"));
        String message = GuiTestSupport.answerDialog(() -> table.getCellEditor().stopCellEditing(),
                JOptionPane.OK_OPTION);
        assertEquals("Please enter a number.", message);
        assertEquals(0.5, SHABPTableReaderTest.value(cn, 0, 1));
        assertEquals("0.5", table.getValueAt(1, 2));
    }

    //Type text into a value cell's editor:
    private static void startEdit(JTable table, int row, String text) {
        table.editCellAt(row, 2);
        ((DecimalField) table.getEditorComponent()).setText(text);
    }

    @Test
    void editMenuCopiesAndPastesCells() throws Exception {
        Object[] view = view();
        Float64Table cn = (Float64Table) view[0];
        JTable table = (JTable) view[2];
        JMenu edit = ((TableViewWindow) view[1]).getJMenuBar().getMenu(1);
        GuiTestSupport.runOnEdt(() -> {
            table.changeSelection(0, 1, false, false);
            table.changeSelection(1, 2, false, true);
            edit.getItem(4).doClick();
        });
        assertEquals("0\t0.2\n5\t0.45\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // Pasted from the value column on, only the value cells take the numbers.
        GuiTestSupport.runOnEdt(() -> {
            table.changeSelection(6, 1, false, false);
            edit.getItem(5).doClick();
        });
        assertEquals(0.2, SHABPTableReaderTest.value(cn, 2, 0));
        assertEquals(0.45, SHABPTableReaderTest.value(cn, 2, 1));
        assertEquals(1.6, SHABPTableReaderTest.value(cn, 2, 2));
        assertEquals(0, cn.getBreakpoint(1, 0));
    }

    @Test
    void generalFormatWritesAndReadsBackNumbers() throws Exception {
        NumberFormat format = new GeneralFormat();
        double[] numbers = {1234.5, -0.125, 0, 1.5e-7, 2.5e12, 123456789.0, 0.1 + 0.2};
        String[] texts = {"1234.5", "-0.125", "0", "1.5E-7", "2.5E12", "1.23456789E8", "0.3"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(texts[i], format.format(numbers[i]));
            assertEquals(Double.parseDouble(texts[i]), format.parse(texts[i]).doubleValue());
        }
        for (String bad : new String[]{"abc", "1.2x", "", "NaN", "1e"}) {
            assertThrows(ParseException.class, () -> format.parse(bad), bad);
        }
    }
}
