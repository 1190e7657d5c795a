import rentevan.io.ExtFilenameFilter;
import rentevan.js.tables.FTReaderFactory;
import rentevan.js.tables.FTableList;
import rentevan.js.tables.FTableReader;
import rentevan.js.tables.Float64Table;
import rentevan.swing.AboutJMenuItem;
import rentevan.swing.AppUtilities;
import rentevan.swing.MDIApplication;
import rentevan.swing.QuitJMenuItem;
import rentevan.swing.QuitListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A main window for a "File Table" reader application.
 */
public class MainWindow extends JFrame {

    /**
     * Reference to the class' Logger object.
     */
    private static final Logger LOGGER = Logger.getLogger(MainWindow.class.getName());

    // GUI components:
    private static int _windowCount = 0;
    private JList tableList = null;
    private final DefaultListModel listModel = new DefaultListModel();
    private File fileRef;

    // Data:
    private FTableList allTables = null;

    /**
     * Create a new MainWindow.
     *
     * @throws java.lang.NoSuchMethodException
     */
    @SuppressWarnings({"OverridableMethodCallInConstructor", "LeakingThisInConstructor"})
    public MainWindow() throws NoSuchMethodException {
        // _windowCount is only incremented at the end of the constructor, so the first window
        // formats the title with "" and the second with "1".
        super(MessageFormat.format(MDIApplication.getInstance().getResourceBundle().getString("mainTitle"),
                _windowCount > 0 ? String.valueOf(_windowCount) : ""));

        // With DISPOSE_ON_CLOSE, the WINDOW_CLOSING event sent by handleClose disposes this window
        // rather than hiding it or exiting.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);

        // Set this windows icon.
        ImageIcon icon = AppUtilities.getResourceIcon(MDIApplication.getInstance().getResourceBundle().getString("applicationIconResName"), LOGGER);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        // Layout the display.
        this.layoutDisplay();

        // Create the menu bar for this window and set it as the windows menu bar.
        setJMenuBar(createMenuBar());

        // Add a quit listener for this window.
        MDIApplication.addQuitListener(new QuitListener() {
            @Override
            public boolean quit() {
                // This delegates to handleQuit, which always returns false.
                return handleQuit();
            }
        });

        // Pack it up and and set its size.
        pack();

        // Place this window on the screen.
        AppUtilities.positionWindow(this, getWidth(), getHeight());

        // Increment window count for this class.
        _windowCount++;

    }

    /**
     * Override setTitle so it informs the MDI application whenever the window
     * title changes.
     *
     * @param title The desired title for this window.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // The MDI application is told about the change only after the new title is set, so it
        // reads the updated title.
        MDIApplication.windowTitleChanged(this);
    }

    /**
     * Layout the display for this window.
     *
     * @throws java.lang.NoSuchMethodException
     */
    private void layoutDisplay() throws NoSuchMethodException {
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();

        // Create the table selection instructions label.
        JLabel label = new JLabel(rb.getString("selectTableLabel"), SwingConstants.LEFT);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Create the remove button.
        JButton rmvBtn = new JButton(rb.getString("removeBtnText"));
        // Actions are bound by method name and looked up through reflection. If a handler is
        // renamed without updating this string, the constructor throws NoSuchMethodException,
        // which is why the constructor and layoutDisplay declare it.
        rmvBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handleRemove"));
        rmvBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rmvBtn.setToolTipText(rb.getString("removeBtnToolTip"));

        // Create the add button.
        JButton addBtn = new JButton(rb.getString("addBtnText"));
        addBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handleAdd"));
        addBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addBtn.setToolTipText(rb.getString("addBtnToolTip"));

        // Now create a panel to hold the buttons in a grid layout:
        JPanel btnPane1 = new JPanel(new GridLayout(2, 1, 15, 15));
        btnPane1.setBorder(new EmptyBorder(20, 10, 20, 10));
        btnPane1.add(addBtn);
        btnPane1.add(rmvBtn);

        // Create the plot button.
        JButton plotBtn = new JButton(rb.getString("plotBtnText"));
        plotBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handlePlot"));
        plotBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        plotBtn.setToolTipText(rb.getString("plotBtnToolTip"));

        // Create the lookup button.
        JButton lookupBtn = new JButton(rb.getString("lookupBtnText"));
        lookupBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handleLookup"));
        lookupBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lookupBtn.setToolTipText(rb.getString("lookupBtnToolTip"));

        // Create the view button.
        JButton viewBtn = new JButton(rb.getString("viewBtnText"));
        viewBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handleView"));
        viewBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewBtn.setToolTipText(rb.getString("viewBtnToolTip"));

        // Now a panel to hold the buttons in a row.
        JPanel btnPane2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        btnPane2.add(plotBtn);
        btnPane2.add(lookupBtn);
        btnPane2.add(viewBtn);

        // Create the table list display.
        Box xPane1 = Box.createVerticalBox();
        xPane1.setBorder(BorderFactory.createEmptyBorder(5, 20, 0, 0));
        xPane1.add(label);

        // Create the list and put it in a scroll pane.
        tableList = new JList(listModel);
        // The prototype string fixes the cell size so the list does not measure every entry, and
        // the list's preferred width comes from it.
        tableList.setPrototypeCellValue("A Typical Run Name Entry Size");
        tableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = new JScrollPane(tableList);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        xPane1.add(scrollPane);

        // Create some of the static text items for the program's information panel.
        Box xPane2 = Box.createHorizontalBox();
        xPane2.setBorder(new EmptyBorder(5, 20, 0, 10));

        // The application's name.
        JLabel lbl1 = new JLabel(rb.getString("appName"));
        Font f = lbl1.getFont().deriveFont(Font.BOLD);
        lbl1.setFont(f.deriveFont(f.getSize2D() * 1.2f));

        // The application's version.
        JLabel lbl2 = new JLabel(MessageFormat.format(rb.getString("versionLabel"),
                rb.getString("appVersion")));

        // The applicaion's author.
        JLabel lbl3 = new JLabel(MessageFormat.format(rb.getString("authoredByLabel"),
                rb.getString("appAuthor")));

        Box xPane3 = Box.createVerticalBox();
        xPane3.add(lbl1);
        xPane3.add(lbl2);
        xPane3.add(lbl3);

        xPane2.add(xPane3);

        // Add all the above panels to the main window's content pane.
        Container cp = getContentPane();
        cp.add(xPane2, BorderLayout.NORTH);
        cp.add(btnPane1, BorderLayout.EAST);
        cp.add(btnPane2, BorderLayout.SOUTH);
        cp.add(xPane1, BorderLayout.CENTER);

        // Enable this window to accept data file DnD.
        new DropTarget(tableList, DnDConstants.ACTION_COPY, new FileDTListener(), true);

    }

    /**
     * Create the menu bar.
     *
     * @throws java.lang.NoSuchMethodException
     * @return The newly created menu bar.
     */
    private JMenuBar createMenuBar() throws NoSuchMethodException {
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();

        JMenuBar menuBar = new JMenuBar();

        // Create the file menu.
        // items array structure is { name, key-code, method-name }; an all-null entry is a separator.
        int n = 0;
        int saveAsIx;
        String[][] items = new String[8][3];
        items[n][0] = rb.getString("newItemText");
        items[n][1] = rb.getString("newItemKey");
        items[n][2] = "handleNew";
        n++;
        items[n][0] = rb.getString("openItemText");
        items[n][1] = rb.getString("openItemKey");
        items[n][2] = "handleOpen";
        n++;
        items[n][0] = null;
        items[n][1] = null;
        items[n][2] = null;
        n++;
        items[n][0] = rb.getString("closeItemText");
        items[n][1] = rb.getString("closeItemKey");
        items[n][2] = "handleClose";
        n++;
        items[n][0] = rb.getString("saveAsItemText");
        // This remembers the row of the plain Save As item so it can be replaced by the submenu
        // later. It assumes buildMenu places one component per row, separators included, so that
        // index 4 here is also index 4 in fileMenu.
        saveAsIx = n;
        items[n][1] = null;
        items[n][2] = null;
        n++;
        items[n][0] = null;
        items[n][1] = null;
        items[n][2] = null;
        n++;
        items[n][0] = rb.getString("pageSetupItemText");
        items[n][1] = null;
        items[n][2] = null;
        n++;
        items[n][0] = rb.getString("printItemText");
        items[n][1] = rb.getString("printItemKey");
        items[n][2] = null;
        JMenu fileMenu = AppUtilities.buildMenu(this, rb.getString("fileMenuText"), items);
        menuBar.add(fileMenu);

        // Create the submenu for SaveAs...
        JMenu saveAsMenu = buildSaveAsMenu(fileMenu.getItem(saveAsIx).getText());
        if (saveAsMenu != null) {
            // The item is removed and the submenu is inserted at the same index, so the menu order
            // stays the same. If buildSaveAsMenu returns null, the plain item built from the array
            // stays where it is.
            fileMenu.remove(saveAsIx);
            fileMenu.add(saveAsMenu, saveAsIx);
        }

        // The application instance has to be an AppGUI, otherwise this cast throws
        // ClassCastException.
        AppGUI app = (AppGUI) MDIApplication.getInstance();
        // Where the platform already supplies a Quit item, none is added here, which avoids a
        // duplicate.
        if (!QuitJMenuItem.isAutomaticallyPresent()) {
            fileMenu.addSeparator();
            fileMenu.add(app.getQuitJMenuItem());
        }

        // Create the edit menu.
        n = 0;
        String[][] items2 = new String[6][3];
        items2[n][0] = rb.getString("undoItemText");
        items2[n][1] = rb.getString("undoItemKey");
        items2[n][2] = null;
        n++;
        items2[n][0] = rb.getString("redoItemText");
        items2[n][1] = null;
        items2[n][2] = null;
        n++;
        items2[n][0] = null;
        items2[n][1] = null;
        items2[n][2] = null;
        n++;
        items2[n][0] = rb.getString("cutItemText");
        items2[n][1] = rb.getString("cutItemKey");
        items2[n][2] = null;
        n++;
        items2[n][0] = rb.getString("copyItemText");
        items2[n][1] = rb.getString("copyItemKey");
        items2[n][2] = null;
        n++;
        items2[n][0] = rb.getString("pasteItemText");
        items2[n][1] = rb.getString("pasteItemKey");
        items2[n][2] = null;
        JMenu editMenu = AppUtilities.buildMenu(this, rb.getString("editMenuText"), items2);
        menuBar.add(editMenu);

        // Add the standard Windows menu for the application.
        menuBar.add(MDIApplication.newWindowsMenu(rb.getString("windowsMenuText")));

        // Create the help menu, if needed.
        if (!AboutJMenuItem.isAutomaticallyPresent()) {
            JMenu helpMenu = new JMenu(rb.getString("helpMenuText"));
            menuBar.add(helpMenu);
            helpMenu.add(app.getAboutJMenuItem());
        }

        return menuBar;
    }

    /**
     * Build the "Save As..." menu using all the available Writers.
     *
     * @param label The label for the menu.
     * @return The resulting menu, or null if no Writers are currently
     * available.
     */
    private JMenu buildSaveAsMenu(String label) {
        // A null result means the caller keeps the plain Save As item. That happens both when
        // there are no readers and when none of them can write.
        FTableReader[] list = FTReaderFactory.getAllReaders();
        if (list == null || list.length < 1) {
            return null;
        }
        JMenu menu = new JMenu(label);
        boolean noWriters = true;

        for (FTableReader reader : list) {
            if (reader.canWriteData()) {
                noWriters = false;
                // The reader's toString supplies the item text, the action command, the save
                // dialog title and the file filter description.
                JMenuItem item = new JMenuItem(reader.toString() + "...");
                item.addActionListener(new SaveAsMenuListener(reader));
                item.setActionCommand(reader.toString());
                item.setEnabled(true);
                menu.add(item);
            }
        }
        if (noWriters) {
            menu = null;
        }

        return menu;
    }

    /**
     * Open a data file.
     *
     * @param file The data file to open.
     * @return The number of tables found in this file (could be zero).
     */
    public int openFile(File file) {
        // Read this file into a new table list:
        FTableList newTables = readData(this, file, false, MDIApplication.getInstance().getResourceBundle());
        // The result is 0 both for a file with no tables and for a read that failed, was reported
        // and returned null.
        int numAdded = 0;
        if (newTables != null) {
            addNewTables(newTables);
            numAdded += newTables.size();
        }
        return numAdded;
    }

    /**
     * Static utility method to create a new MainWindow object and load it with
     * data from the given data file.
     *
     * @param files The files to use with the new window.
     * @return The new, visible main window.
     * @throws java.lang.NoSuchMethodException
     */
    public static MainWindow newWindowFromDataFiles(List<File> files)
            throws NoSuchMethodException {
        // A null list is treated as empty, so an empty window is still created, shown and
        // registered.
        if (files == null) {
            files = new ArrayList<>();
        }
        MainWindow newWindow = new MainWindow();

        // Open all of the given data files as tables.
        String newName = "";
        // Only files that produced at least one table contribute to the name, which is joined with
        // commas, for example "a.dat,b.dat". setName sets the component name, not the window
        // title.
        for (File file : files) {
            int numAdded = newWindow.openFile(file);
            if (numAdded > 0) {
                if (!newName.equals("")) {
                    newName += ",";
                }
                newName += file.getName();
            }
        }
        if (!newName.equals("")) {
            newWindow.setName(newName);
        }

        // Make the window visible.
        newWindow.setVisible(true);

        // Register the new window.
        MDIApplication.addWindow(newWindow);

        return newWindow;
    }

    /**
     * Add a list of the given tables to internal list and update the main
     * window display.
     *
     * @param newTables The array of table objects.
     */
    public void addNewTables(FTableList newTables) {
        if (newTables == null) {
            return;
        }
        // The first batch is adopted as the table list object itself rather than copied, and later
        // batches are appended to it. Row i of listModel always describes allTables.get(i), and
        // every handler that turns a selected index into a table depends on that alignment.
        if (allTables == null) {
            // This is the first batch of tables read.
            allTables = newTables;

            // Place summary data on the table display.
            listModel.clear();
            for (Float64Table table : allTables) {
                String label = createListEntryLabel(table);
                listModel.addElement(label);
            }
        } else {
            // Add new tables to the end of our list.
            for (Float64Table table : newTables) {
                allTables.add(table);

                // Place summary data on the table display.
                String label = createListEntryLabel(table);
                listModel.addElement(label);
            }
        }
        
        // Redraw this display.
        this.repaint();
    }

    /**
     * Create an informative label for an entry in the tables list based on the
     * given table.
     *
     * @param table The table associated with the created label.
     * @return The label text.
     */
    private static String createListEntryLabel(final Float64Table table) {
        // The label is the name followed by the breakpoint count of each dimension. A table named
        // "drag" with 5 and 3 breakpoints gives "drag  - (5x3)".
        StringBuilder buf = new StringBuilder(table.getName().toString());
        buf.append("  - (");
        int dims = table.getDimensions();
        for (int i = 0; i < dims; i++) {
            if (i > 0) {
                buf.append("x");
            }
            buf.append(table.getNumBreakpoints(i));
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * Read in a User Function file table from the specified file.
     *
     * @param f The Frame associated with this method (for help with modal dialog
     * placement).
     * @param file The file to read.
     * @param nullIfNoReader If true, return null if there is no reader
     * available instead of throwing an exception.
     * @param rb A ResourceBundle with localized messages to display to the user
     * in case of an error.
     * @return A table list read from the given file or null if an error occurred
     * or the user canceled out of the operation.
     */
    private static FTableList readData(Frame f, File file, boolean nullIfNoReader, ResourceBundle rb) {

        if (file == null) {
            return null;
        }

        FTableList newData = null;
        InputStream is = null;
        try {
            // A missing file is reported through the IOException path, using the localized message
            // as the dialog text.
            if (!file.exists()) {
                throw new IOException(MessageFormat.format(rb.getString("fileDoesntExistErr"), file.getName()));
            }

            // Get a reader for this file.
            FTableReader reader = FTReaderFactory.getReader(file);
            if (reader == null) {
                if (nullIfNoReader) {
                    return null;
                } else {
                    throw new IOException(MessageFormat.format(rb.getString("readerNotFound"), file.getName()));
                }
            }

            // Read in the data from this file.
            is = new FileInputStream(file);
            newData = reader.read(is);

        } catch (FileNotFoundException e) {
            // Some of the selected files do not exist, bail out.
            JOptionPane.showMessageDialog(f, MessageFormat.format(rb.getString("fileNotFoundMsg"),
                    file.getName()), rb.getString("fileNotFoundTitle"), JOptionPane.ERROR_MESSAGE);

        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, null, e);
            JOptionPane.showMessageDialog(f, e.getMessage(),
                    rb.getString("ioErrorTitle"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // The stream is closed whatever the outcome, and an error on close is ignored. By then
            // newData is already set, so a successful read is still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
        // The result is null after any reported error, after a null file (with no dialog), or when
        // no reader is found and nullIfNoReader is true. Every caller here passes false, so a
        // missing reader shows an error dialog.
        return newData;

    }

    /**
     * Handle the quit call for this window.
     *
     * @return Always false.
     */
    private boolean handleQuit() {

        return false;

    }

    // ** Various action port methods **** ** ** ** ** ** ** ** ** ** ** **
    /**
     * Create a new window.
     *
     * @param event The ActionEvent that we need to respond to.
     * @return The newly created main window.
     */
    public MainWindow handleNew(ActionEvent event) {
        MDIApplication app = MDIApplication.getInstance();
        MainWindow newWindow = (MainWindow) app.handleNew(event);
        return newWindow;
    }

    /**
     * Close this window.
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleClose(ActionEvent event) {
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Add a data table file to the selected list and update the main window
     * display.
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleAdd(ActionEvent event) {
        handleOpen(event);
    }

    /**
     * Remove one or more selected data files from the selected list and update
     * the main window display.
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleRemove(ActionEvent event) {

        // A lone table is selected automatically so the button works without a click. Plot, lookup
        // and view do the same.
        if (listModel.size() == 1) {
            // If there is only one item in the list, select it.
            tableList.setSelectedIndex(0);
        }

        if (tableList.isSelectionEmpty()) {
            return;
        }

        // Before we do anything, get confirmation from the user.
        int[] selected = tableList.getSelectedIndices();
        int count = selected.length;
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
        StringBuilder buf = new StringBuilder("<html>");
        buf.append(rb.getString("removeConfirmText"));
        buf.append("<br>");
        for (int i = 0; i < count; i++) {
            // The name is taken from allTables at the selected list index, which relies on the two
            // lists staying aligned.
            buf.append(allTables.get(selected[i]).getName().toString());
            if (i < count - 1) {
                buf.append(", ");
                // Allow line to wrap around.
                if (i > 1 && i % 5 == 0) {
                    buf.append("<br/>");
                }
            }
        }
        buf.append("</html>");
        String message = buf.toString();
        String title = rb.getString("warningTitle");
        int choice = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }

        // Remove the selected table(s).
        selected = tableList.getSelectedIndices();
        for (int i = selected.length - 1; i >= 0; i--) {
            int index = selected[i];
            allTables.remove(index);
            listModel.remove(index);
        }

        // The emptied list object is dropped, together with anything else it held, so the next
        // addNewTables call takes the first-batch path again and adopts the newly read list.
        if (allTables.isEmpty()) {
            allTables = null;
        }

        // Update the display.
        tableList.clearSelection();
        this.repaint();

    }

    /**
     * Run the lookup for the selected data table(s).
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleLookup(ActionEvent event) {
        try {
            if (listModel.size() == 1) {
                // If there is only one item in the list, select it.
                tableList.setSelectedIndex(0);
            }
            if (tableList.isSelectionEmpty()) {
                return;
            }
            int[] selected = tableList.getSelectedIndices();
            for (int index : selected) {
                Float64Table table = allTables.get(index);
                LookupWindow lookupWind = new LookupWindow(table);
                lookupWind.setVisible(true);
                MDIApplication.addWindow(lookupWind);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.SEVERE, null, e);
            ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
            // The window constructors may throw NoSuchMethodException from their own reflective
            // bindings. The dialog has no parent window.
            AppUtilities.showException(null, rb.getString("noSuchMethodTile"),
                    rb.getString("unexpectedMsg"), e);
        }
    }

    /**
     * Plot the selected data table(s).
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handlePlot(ActionEvent event) {
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
        try {
            if (listModel.size() == 1) {
                // If there is only one item in the list, select it.
                tableList.setSelectedIndex(0);
            }
            if (tableList.isSelectionEmpty()) {
                return;
            }
            int[] selected = tableList.getSelectedIndices();
            for (int index : selected) {
                Float64Table table = allTables.get(index);
                String label = MessageFormat.format(rb.getString("plotText"), table.getName());
                TablePlotWindow w = new TablePlotWindow(label, table);
                w.setVisible(true);
                MDIApplication.addWindow(w);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.SEVERE, null, e);
            AppUtilities.showException(null, rb.getString("noSuchMethodTile"),
                    rb.getString("unexpectedMsg"), e);
        }
    }

    /**
     * View the selected data table(s).
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleView(ActionEvent event) {
        try {
            if (listModel.size() == 1) {
                // If there is only one item in the list, select it.
                tableList.setSelectedIndex(0);
            }
            if (tableList.isSelectionEmpty()) {
                return;
            }
            int[] selected = tableList.getSelectedIndices();
            for (int index : selected) {
                Float64Table table = allTables.get(index);
                TableViewWindow viewWind = new TableViewWindow(table);
                viewWind.setVisible(true);
                MDIApplication.addWindow(viewWind);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.SEVERE, null, e);
            ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
            AppUtilities.showException(null, rb.getString("noSuchMethodTile"),
                    rb.getString("unexpectedMsg"), e);
        }
    }

    /**
     * Open a data file as a table and add it to the table list.
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleOpen(ActionEvent event) {
        String startDir = MDIApplication.getInstance().getPreferences().getLastPath();
        // A file opened or saved earlier in this window takes precedence over the stored last
        // path, but only when a stored path exists.
        if (startDir != null && fileRef != null) {
            startDir = fileRef.getParent();
        }
        openFileDialog(startDir);
    }

    /**
     * Show a file selection dialog and add the tables read from the selected
     * file to the table list.
     *
     * @param startDir The directory where the dialog will start looking for
     * files.
     */
    public void openFileDialog(String startDir) {
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
        try {
            String title = rb.getString("fileDialogLoad");

            File selFile = AppUtilities.selectFile(this, FileDialog.LOAD, title, startDir, "",
                    MDIApplication.getFilenameFilter());

            if (selFile == null) {
                return;       // If no file, user must have cancelled out.
            }

            // Read this file into a new table list:
            FTableList newTables = readData(this, selFile, false, rb);
            // The chosen file is remembered as fileRef and as the last path even when reading it
            // produced no tables.
            fileRef = selFile;
            MDIApplication.getInstance().getPreferences().setLastPath(selFile.getParent());

            if (newTables != null) {

                // Add the new tables to the main window's list.
                addNewTables(newTables);

            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
            AppUtilities.showException(null, rb.getString("unexpectedTitle"),
                    rb.getString("unexpectedMsg"), e);
        }
    }

    /**
     * Implements the DropTargetListener interface to allow dropped data
     * files to be added to the file selection list.
     */
    private class FileDTListener extends DropTargetAdapter {

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            dropTargetDrag(dtde);
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
            dropTargetDrag(dtde);
        }

        private void dropTargetDrag(DropTargetDragEvent dtde) {
            // Only file lists are accepted. Any other drag is rejected while it is still over the
            // list.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                dtde.rejectDrag();
            }
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            // The drop has to be accepted before the transferable's data is requested.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);

            // Get the transferred file list and add its files to the list model.
            try {
                Transferable tr = dtde.getTransferable();
                @SuppressWarnings("unchecked")
                List<File> fileList = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);

                // First, remember how many items are in our list already.
                int numKept = 0;
                if (allTables != null) {
                    numKept = allTables.size();
                }

                // Read in the files.
                int numRead = 0;
                for (File file : fileList) {
                    // Directories and other non-file entries in the dropped list are skipped.
                    if (file.isFile()) {
                        // Read this file into a new table list:
                        FTableList newTables = readData(MainWindow.this, file, false, MDIApplication.getInstance().getResourceBundle());
                        // A null result from readData is ignored by addNewTables and adds nothing
                        // to the count.
                        addNewTables(newTables);
                        if (newTables != null) {
                            numRead += newTables.size();
                        }
                    }
                }

                // Select the newly read data tables.
                if (numRead > 0) {
                    tableList.setSelectionInterval(numKept, numKept + numRead - 1);
                }

            } catch (UnsupportedFlavorException | IOException e) {
                LOGGER.log(Level.SEVERE, null, e);
            }

            // Completion is reported as successful even when reading the transfer data threw an
            // exception, which is only logged.
            dtde.dropComplete(true);
        }

    }

    /**
     * An action listener that handles invocations from the save as menu.
     */
    private class SaveAsMenuListener implements ActionListener {

        private final FTableReader reader;

        public SaveAsMenuListener(FTableReader reader) {
            this.reader = reader;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Nothing happens when there are no tables. Unlike plot, lookup and view, saving does
            // not auto-select a lone table, so an explicit selection is required.
            if (allTables != null && !allTables.isEmpty()) {
                handleSaveAs();
            }
        }

        private void handleSaveAs() {

            int[] selected = tableList.getSelectedIndices();
            if (selected == null || selected.length < 1) {
                return;
            }

            ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
            String suffix = reader.getExtension();

            // Create a file filter to provide a list of valid file extensions.
            ExtFilenameFilter filter = new ExtFilenameFilter(suffix, reader.toString() + " File");

            // Display a file save dialog box to let the user specify a file name.
            String startDir = MDIApplication.getInstance().getPreferences().getLastPath();

            String defName = rb.getString("untitled");
            if (fileRef != null) {
                defName = fileRef.getName();
            }
            // The extension is stripped only when the dot is not the first character, so ".dat"
            // keeps its whole name. For example, "run1.dat" with suffix "csv" becomes "run1.csv".
            // Without fileRef, the localized "untitled" name is used.
            int i = defName.lastIndexOf(".");
            if (i > 0) {
                defName = defName.substring(0, i);
            }
            defName += "." + suffix;

            String fileDialogTitle = MessageFormat.format(rb.getString("fileSaveDialogMsg"), reader.toString());

            // Get the file.
            File selectedFile = AppUtilities.selectFile4Save(MainWindow.this, fileDialogTitle, startDir, defName,
                    filter, suffix, rb.getString("fileExistsMsgFmt"), rb.getString("warningTitle"));
            if (selectedFile == null) {
                return;        // The user probably cancelled out of the dialog.
            }

            // If this file is read only then nothing to do.
            if (selectedFile.exists() && !selectedFile.canWrite()) {
                JOptionPane.showMessageDialog(MainWindow.this, rb.getString("canNotWrite2File"),
                        rb.getString("ioErrorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            exportData(selected, reader, selectedFile);

            // fileRef and the last path are updated whether or not the write succeeded, because
            // exportData reports its own errors and does not signal failure back.
            fileRef = selectedFile;
            MDIApplication.getInstance().getPreferences().setLastPath(fileRef.getParent());
        }

        private void exportData(int[] selected, FTableReader reader, File selectedFile) {
            // Create a table list holding the selected tables and all the notes.
            FTableList exportList = FTableList.newInstance();
            for (int index : selected) {
                exportList.add(allTables.get(index));
            }
            exportList.addAllNotes(allTables.getAllNotes());

            // Try-with-resources closes the stream before the catch block runs, so the partial
            // file is deleted only after it has been closed. The result of the delete is ignored.
            try (OutputStream os = new FileOutputStream(selectedFile)) {
                reader.write(os, exportList);
            } catch (IOException | ArrayIndexOutOfBoundsException e) {
                selectedFile.delete();
                LOGGER.log(Level.SEVERE, null, e);
                ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
                JOptionPane.showMessageDialog(MainWindow.this, e.getMessage(),
                        rb.getString("ioErrorTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
