package rentevan.swing;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Lets a JTable copy its selected cells to the system clipboard, and paste the clipboard into its
 * editable cells, as tab-separated lines (Ctrl+C and Ctrl+V, or copy() and paste()).
 */
public class TableClipboardAdapter {

    //The table served:
    private final JTable table;

    /**
     * Give the table copy and paste through the system clipboard.
     *
     * @param table The table to serve.
     */
    public TableClipboardAdapter(JTable table) {
        this.table = table;
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask), "copy");
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, mask), "paste");
        table.getActionMap().put("copy", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        table.getActionMap().put("paste", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    paste();
                } catch (UnsupportedFlavorException | IOException ex) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });
    }

    /**
     * Put the selected cells on the clipboard, a line per row and a tab between cells.
     */
    public void copy() {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        if (rows.length < 1 || cols.length < 1) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        for (int row : rows) {
            for (int j = 0; j < cols.length; j++) {
                if (j > 0) {
                    buf.append('\t');
                }
                buf.append(table.getValueAt(row, cols[j]));
            }
            buf.append('\n');
        }
        StringSelection selection = new StringSelection(buf.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Write the clipboard's tab-separated lines into the table's editable cells, starting at the
     * selected cell.
     *
     * @throws UnsupportedFlavorException if the clipboard holds no text.
     * @throws IOException if the clipboard's text can't be read.
     */
    public void paste() throws UnsupportedFlavorException, IOException {
        int startRow = table.getSelectedRow();
        int startCol = table.getSelectedColumn();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String text = (String) clipboard.getData(DataFlavor.stringFlavor);
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
            String[] cells = lines[i].split("\t");
            for (int j = 0; j < cells.length && startCol + j < table.getColumnCount(); j++) {
                if (table.isCellEditable(startRow + i, startCol + j)) {
                    table.setValueAt(cells[j].trim(), startRow + i, startCol + j);
                }
            }
        }
        table.repaint();
    }
}
