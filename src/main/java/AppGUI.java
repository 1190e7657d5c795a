import rentevan.io.ExtFilenameFilter;
import rentevan.js.tables.FTReaderFactory;
import rentevan.js.tables.FTableReader;
import rentevan.swing.AppUtilities;
import rentevan.swing.MDIApplication;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MDIApplication of the table reader: it makes the main windows, and the Open dialog shows the
 * files that some table reader reads.
 */
public class AppGUI extends MDIApplication {

    private static final Logger LOGGER = Logger.getLogger(AppGUI.class.getName());

    /**
     * Create the application.
     *
     * @param resBundle The resource bundle with the application's strings.
     */
    public AppGUI(ResourceBundle resBundle) {
        super(resBundle);

        // A file is shown in the Open dialog when its extension is that of some reader.
        final FTableReader[] readers = FTReaderFactory.getAllReaders();
        final ExtFilenameFilter[] filters = new ExtFilenameFilter[readers.length];
        for (int i = 0; i < readers.length; i++) {
            filters[i] = new ExtFilenameFilter(readers[i].getExtension(), readers[i].toString());
        }
        setFilenameFilter(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (ExtFilenameFilter filter : filters) {
                    if (filter.accept(dir, name)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Create, show and register a new main window.
     *
     * @param event The ActionEvent that we need to respond to.
     * @return The new main window, or null if it could not be made.
     */
    @Override
    public MainWindow handleNew(ActionEvent event) {
        try {
            MainWindow window = new MainWindow();
            window.setVisible(true);
            addWindow(window);
            return window;
        } catch (NoSuchMethodException e) {
            LOGGER.log(Level.SEVERE, null, e);
            AppUtilities.showException(null, getResourceBundle().getString("noSuchMethodTile"),
                    getResourceBundle().getString("unexpectedMsg"), e);
            return null;
        }
    }
}
