import rentevan.js.tables.Float64Table;
import rentevan.swing.AboutJMenuItem;
import rentevan.swing.AppUtilities;
import rentevan.swing.DecimalField;
import rentevan.swing.MDIApplication;
import rentevan.swing.QuitJMenuItem;
import rentevan.swing.TableClipboardAdapter;
import rentevan.util.GeneralFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import org.jscience.mathematics.number.Integer64;

/**
 * Frame that shows one Float64Table with one row per table value. There is a column for the
 * breakpoint of each independent dimension, then a last column holding the value.
 */
public class TableViewWindow extends JFrame {

    //Logger:
    private static final Logger LOGGER = Logger.getLogger(TableViewWindow.class.getName());

    //Helper for copy and paste operations:
    private final TableClipboardAdapter clipboard;

    //The numberFormat for table values:
    private final NumberFormat nfd = new GeneralFormat();

    //The numberFormat for break points:
    private final NumberFormat nfi = new GeneralFormat();

    //The table being viewed/edited:
    private final Float64Table table;

    //Array of names for each table dimension
    //plus the table name ...
    private final String[] names;

    //Scratch index for getting values:
    private List<Integer64> _pos;

    /**
     * Creates a new viewer/editor window for the specified table.
     *
     * @param table The table to view and edit.
     */
    public TableViewWindow(final Float64Table table) throws NoSuchMethodException {
        // The frame title is the table's toString().
        super(table.toString());  //Table name

        //Initialize the JFrame:
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(true);

        ImageIcon icon = AppUtilities.getResourceIcon(
                MDIApplication.getInstance().getResourceBundle().getString("applicationIconResName"),
                LOGGER);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        //Get the table...
        this.table = table;

        //create the table's column names:
        int nvectors = table.getDimensions();
        // There is one column per dimension plus one extra for the table values; the table name
        // heads that last column.
        names = new String[nvectors + 1];

        //Create scratch index for getting table values:
        _pos = FastTable.newInstance();
        // _pos holds one index per dimension. getValueAt and setValueAt overwrite it on every call
        // instead of allocating, so its contents only hold within one call.
        for (int i = 0; i < nvectors; i++) {
            _pos.add(Integer64.ZERO);
        }

        //Initialize the table column names:
        for (int i = 0; i < nvectors; i++) {
            names[i] = table.getIndepName(i).toString();
        }
        names[nvectors] = table.getName().toString();

        //Create a JTable instance to use for viewing the data:
        //Declare a number field for entering values into the table (all table values are stored as strings):
        final DecimalField decField = new DecimalField(8, nfd);

        //Create cell editor that gets values from the number field:
        DefaultCellEditor numEditor = new DefaultCellEditor(decField) {
            @Override
            public Object getCellEditorValue() {
                // The editor returns a formatted String because setValueAt parses its input back
                // from a String with nfd.
                return nfd.format(decField.getValue());
            }
        };

        //Create a table data model to use for the value display:
        ViewTableModel tableModel = new ViewTableModel();

        final JTable tableView = new JTable(tableModel);
        // The editor is registered for String.class because getColumnClass reports the class of
        // getValueAt, which is always a String.
        tableView.setDefaultEditor(String.class, numEditor);
        tableView.setCellSelectionEnabled(true);

        //Make it so that this table can be cut, copied and pasted to the clipboard:
        clipboard = new TableClipboardAdapter(tableView);

        //Wrap the table in a scroll pane and resize it appropriately:
        JScrollPane scrollPane = new JScrollPane(tableView);
        scrollPane.setPreferredSize(new Dimension(250, 300));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        //Set the outer border of the scroll pane so things aren't pushed against the edge:
        Border border = scrollPane.getBorder();
        // This adds a 12-pixel empty margin below, outside the scroll pane's existing border.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(0, 0, 12, 0), border));

        //Add the scroll pane to the panel...
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        //Add a main menu bar to the frame:
        setJMenuBar(createMenuBar());

        //Size the frame to fit the contents:
        pack();

        //Position this window:
        AppUtilities.positionWindow(this, getWidth(), getHeight());

    }

    //Create the main menu bar:
    private JMenuBar createMenuBar() throws NoSuchMethodException {
        MDIApplication guiApp = MDIApplication.getInstance();
        ResourceBundle resBundle = guiApp.getResourceBundle();

        JMenuBar menuBar = new JMenuBar();

        //File menu:
        String[][] fileDefs = {
            {
                //item description, key accelerator, Java aciton method
                resBundle.getString("newItemText"), resBundle.getString("newItemKey"),
                "handleNew" //This is a method of this class.
            },
            {
                resBundle.getString("openItemText"), resBundle.getString("openItemKey"),
                null
            },
            {null, null, null}, //Separator
            {
                resBundle.getString("closeItemText"), resBundle.getString("closeItemKey"),
                "handleClose" //This a method of this class.
            },
            {
                resBundle.getString("saveItemText"), resBundle.getString("saveItemKey"),
                null
            },
            {
                resBundle.getString("saveAsItemText"), null,
                null
            }
        };
        // Each row is text, accelerator and handler method name, and an all-null row becomes a
        // separator. The handler names are looked up on this class, which is why
        // NoSuchMethodException can be thrown, so renaming handleNew or handleClose means updating
        // these strings.
        JMenu fileMenu = AppUtilities.buildMenu(this, resBundle.getString("fileMenuText"), fileDefs);
        menuBar.add(fileMenu);

        //No quit menu item if it is already present automatically (e.g. Mac OS X Application menu)...
        if (!QuitJMenuItem.isAutomaticallyPresent()) {
            fileMenu.addSeparator();
            fileMenu.add(guiApp.getQuitJMenuItem());
        }

        //Edit menu:
        String[][] editDefs = {
            {
                //item description, key accelerator, Java aciton method
                resBundle.getString("undoItemText"), resBundle.getString("undoItemKey"),
                null
            },
            {
                resBundle.getString("redoItemText"), null,
                null
            },
            {null, null, null}, //Separator
            {
                resBundle.getString("cutItemText"), resBundle.getString("cutItemKey"),
                null
            },
            {
                resBundle.getString("copyItemText"), resBundle.getString("copyItemKey"),
                "handleCopy"
            },
            {
                resBundle.getString("pasteItemText"), resBundle.getString("pasteItemKey"),
                "handlePaste"
            }
        };
        JMenu editMenu = AppUtilities.buildMenu(this, resBundle.getString("editMenuText"), editDefs);
        menuBar.add(editMenu);

        //No about menu item if it is already present automatically (e.g. Mac OS X Application menu)...
        if (!AboutJMenuItem.isAutomaticallyPresent()) {
            JMenu helpMenu = new JMenu(resBundle.getString("helpMenuText"));
            menuBar.add(helpMenu);
            helpMenu.add(guiApp.getAboutJMenuItem());
        }

        return menuBar;
    }

    /**
     * Handle the "New" menu item action.
     */
    public void handleNew(ActionEvent ev) {
        MDIApplication guiApp = MDIApplication.getInstance();
        guiApp.handleNew(ev);
    }

    /**
     * Handle the "Close" menu item action.
     */
    public void handleClose(ActionEvent ev) {
        //Trigger the window closing event handling:
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Copy the contents of the table to the clipboard.
     */
    public void handleCopy(ActionEvent ev) {
        clipboard.copy();
    }

    /**
     * Paste the contents of the clipboard to the table at the selected cell.
     */
    public void handlePaste(ActionEvent ev) {
        try {
            clipboard.paste();
        } catch (Exception ex) {
            //quietly fail on this...
        }
    }

    //Internal Class to manage data for the table view:
    private class ViewTableModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return names.length;
        }

        @Override
        public int getRowCount() {
            // There is one row per stored value, so the breakpoint columns repeat across rows.
            return table.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            String val;
            int nvectors = table.getDimensions();
            // The last column holds the table values; every earlier column index is the dimension
            // whose breakpoint is shown.
            if (col == nvectors) {
                //Table value (x0 is last dimension, x1 is next to last, etc.).
                _pos = tablePosition(row, nvectors, _pos);
                val = nfd.format(table.getValue(_pos));
            } else {
                //Breakpoint vectors:
                int pos = indepPosition(row, col);
                val = nfi.format(table.getBreakpoint(col, pos));
            }
            return val;
        }

        @Override
        public String getColumnName(int col) {
            return names[col];
        }

        @Override
        public Class getColumnClass(int col) {
            return getValueAt(0, col).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            int nvectors = table.getDimensions();
            boolean editable = true;
            // Breakpoint columns are read-only in the view; only the value column accepts edits.
            if (col < nvectors) {
                editable = false;
            }
            return editable;
        }

        @Override
        public void setValueAt(Object val, int row, int col) {
            try {
                int nvectors = table.getDimensions();
                if (col == nvectors) {
                    //Table value (x0 is last dimension, x1 is next to last, etc.).
                    double value = nfd.parse((String) val).doubleValue();
                    _pos = tablePosition(row, nvectors, _pos);
                    table.set(_pos, value);
                } else {
                    //Breakpoint vectors:
                    double value = nfi.parse((String) val).doubleValue();
                    int pos = indepPosition(row, col);
                    table.setBreakpoint(col, pos, value);
                }

            } catch (ParseException ex) {
                ResourceBundle bundle = MDIApplication.getInstance().getResourceBundle();
                JOptionPane.showMessageDialog(TableViewWindow.this, bundle.getString("illegalInputMsg"),
                        bundle.getString("parseErrorTitle"), JOptionPane.ERROR_MESSAGE);
                // After rejected input, repainting redraws the cell with the value still stored in
                // the table.
                repaint();
            }
        }

        //Deterimine multidimensional index of row number:
        private List<Integer64> tablePosition(int row, int nvectors, List<Integer64> position) {
            //position -- preallocated scratch indexing object.
            int tlen = table.size();
            // Row-major split with dimension 0 varying slowest. For breakpoint counts {2, 3} (size
            // 6) and row 4: r=0 gives len=3 and rowpos=1, leaving row 1; r=1 gives len=1 and
            // rowpos=1. The index is (1, 1).
            for (int r = 0; r < nvectors; r++) {
                int len = tlen / table.getNumBreakpoints(r);
                tlen = len;
                int rowpos = 0;
                // The loop counts whole multiples of len, which equals row / len. When len is 1,
                // the remaining row is the index itself.
                if (len > 1) {
                    int remainder = row - len;
                    while (remainder >= 0) {
                        remainder -= len;
                        rowpos++;
                    }
                } else {
                    rowpos = row;
                }
                position.set(r, Integer64.valueOf(rowpos));
                row -= (rowpos * len);
            }
            return position;
        }

        //Determine sequential position from row, col indexeing for
        //breakpoint values.
        private int indepPosition(int row, int col) {
            int nvectors = table.getDimensions();
            return recursivepos(row, col, nvectors, 0, 0);
        }

        //Determine sequential position from row, col indexeing for
        //breakpoint values.  Used by indepPosition method.
        private int recursivepos(int row, int col, int nvectors, int vPos, int sum) {
            // prod is the stride of dimension vPos, the product of the breakpoint counts of all
            // later dimensions.
            int prod = 1;
            for (int j = vPos + 1; j < nvectors; j++) {
                prod *= table.getNumBreakpoints(j);
            }
            // Integer division gives this dimension's index once the contributions of earlier
            // dimensions are removed. For counts {2, 3}, row 4 and col 1: vPos=0 gives 1 and
            // sum=3, then vPos=1 gives (4-3)/1=1, which matches tablePosition.
            int mul = (row - sum) / prod;
            if (vPos != col) {
                sum += mul * prod;
                mul = recursivepos(row, col, nvectors, vPos + 1, sum);
            }
            return mul;
        }

    }
}
