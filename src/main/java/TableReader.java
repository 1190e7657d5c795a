import rentevan.swing.AppUtilities;
import rentevan.swing.MDIApplication;
import rentevan.swing.MainApp;
import rentevan.swing.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Application entry point. It implements MainApp so the GUI framework can get the resource bundle,
 * the MDIApplication and the preferences from it.
 */
public class TableReader implements MainApp {

    //The resource bundle for this app.
    public static final ResourceBundle RESBUNDLE = ResourceBundle.getBundle("appStrings", Locale.getDefault());

    //The MDIApplication for this application.
    private final MDIApplication guiApp;

    //The Preferences screen for this application.
    private final AppPreferences prefs;

    /**
     * Main method which creates the GUI on the Event Dispatch thread.
     */
    public static void main(final String[] args) {

        //Invoke in GUI thread...
        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        // This runs on the Event Dispatch thread, so every window the constructor
                        // builds is created there.
                        createAndShowGUI(args);
                    }
                });
    }

    /**
     * Any failure while building the app is shown in a dialog and then ends the process with exit
     * status 0. NoSuchMethodException gets its own dialog title.
     */
    private static void createAndShowGUI(String[] args) {
        try {
            new TableReader(args);
        } catch (NoSuchMethodException badMethod) {
            badMethod.printStackTrace();
            AppUtilities.showException(null, RESBUNDLE.getString("noSuchMethodTile"),
                    RESBUNDLE.getString("unexpectedMsg"), badMethod);
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtilities.showException(null, RESBUNDLE.getString("unexpectedTitle"),
                    RESBUNDLE.getString("unexpectedMsg"), e);
            System.exit(0);
        }
    }

    /**
     * guiApp is assigned before AppPreferences receives this, so getGUIApplication returns it
     * during that call.
     */
    public TableReader(String[] args) throws NoSuchMethodException, Exception {

        guiApp = new AppGUI(RESBUNDLE);
        prefs = new AppPreferences(this);
        // The preferences are registered before any window is created below.
        MDIApplication.setPreferences(prefs);

        //Check for command line arguments...
        if (args.length > 0) {

            //Get the list of command line arguments that don't start with a '-' (i.e. (probably) files to open):
            List<String> fileNames = argumentsWithoutOptions(args);

            //Check for the '-h' or '--help' option, and if present print the help and die:
            int helpPos = argumentStartsWith(args, "-h");
            // Matching is by case-insensitive prefix, so "-H" or "-help" also match "-h". "--help"
            // needs its own check because it does not start with "-h".
            if (helpPos < 0) {
                helpPos = argumentStartsWith(args, "--help");
            }
            if (helpPos >= 0) {
                // This never returns, so help takes priority over every other option and no window
                // is opened.
                printHelpAndDie();
            }

            // The version is printed, but startup carries on normally after it.
            if (argumentStartsWith(args, "-v") >= 0) {
                System.out.print(RESBUNDLE.getString("appName") + " " + RESBUNDLE.getString("version") + " ");
                System.out.println(RESBUNDLE.getString("appVersion"));
                System.out.println();
            }

            MainWindow window = null;

            //Create any windows directly based on files specified on the command line...
            if (!fileNames.isEmpty()) {
                List<File> files = new ArrayList();
                for (String fileName : fileNames) {
                    files.add(new File(fileName));
                }
                // All file names go into a single call, so every file opens through one window.
                window = MainWindow.newWindowFromDataFiles(files);
            }

            //Check for the '--dir' argument and if present open the specified directory:
            int pos = argumentStartsWith(args, "--dir");
            // The directory path is the argument after "--dir". argumentsWithoutOptions skips that
            // same argument, so it is not also opened as a file.
            if (pos >= 0) {

                //Get the path to the directory from the next argument. 
                // With no argument after "--dir", the help is printed instead.
                if (pos + 1 >= args.length) {
                    printHelpAndDie();
                }
                String path = args[pos + 1].trim();
                File dir = new File(path);
                if (dir.exists()) {
                    // An existing window opened from the files is reused; otherwise an empty
                    // window is made to host the dialog.
                    if (window == null) {
                        window = new MainWindow();
                        window.setVisible(true);
                        MDIApplication.addWindow(window);
                    }
                    // This only starts the file dialog in the directory. A path that does not
                    // exist is silently ignored.
                    window.openFileDialog(dir.getAbsolutePath());
                }
            }

            //Otherwise, if no windows are open quit the app....
            if (pos >= 0 || fileNames.size() > 0) {
                //There was an argument or valid window opened.
            } else {
                //Nothing to do... so quit.
                System.exit(0);
            }

        } else {
            // With no arguments at all, the app starts with one empty window.
            MainWindow window = new MainWindow();
            window.setVisible(true);
            MDIApplication.addWindow(window);
        }
    }

    private static void printHelpAndDie() {
        System.out.println();
        System.out.println(RESBUNDLE.getString("cmdLineHelp"));
        System.out.println();
        System.exit(0);
    }

    //Return the index of the first argument that starts with the given string
    //(ignoring case), or -1 if there is none: 
    private int argumentStartsWith(String[] args, String str) {
        // This stays -1 when nothing matches, including when args is empty.
        int pos = -1;

        //Input string to lower case...
        str = str.toLowerCase();
        //Check each argument...
        for (int j = 0, jLen = args.length; j < jLen; j++) {
            //Argument to lower case ...
            String test = args[j];
            test = test.toLowerCase();
            //Does it start with the input string?
            if (test.startsWith(str)) {
                pos = j;
                break;
            }
        }

        return pos;
    }

    //Return a list of the arguments that don't start
    //with a '-'.  These will be the file names most likely:
    private List<String> argumentsWithoutOptions(String[] args) {
        List<String> arguments = new ArrayList();
        //Check each argument...
        for (int j = 0, jLen = args.length; j < jLen; j++) {
            // Only arguments without a leading '-' are kept. For example, {"--dir", "data",
            // "a.csv"} gives ["a.csv"].
            if (!args[j].startsWith("-")) {
                arguments.add(args[j]);
            }
            //Skip over arguments that need an associated value...
            if (args[j].startsWith("--")) {
                // Every "--" argument consumes the next one as its value, including "--help".
                j++;
            }
        }

        return arguments;
    }

    //Return the position (index) in the arguments array
    //of the first argument that starts with the specified
    //string or -1 if one isn't found.
    private int argumentIndex(String[] args, String str) {
        // This is the same case-insensitive prefix search as argumentStartsWith.
        int pos = -1;

        //Input string to lower case...
        str = str.toLowerCase();
        //Check each argument...
        for (int j = 0, jLen = args.length; j < jLen; j++) {
            //Argument to lower case ...
            String test = args[j];
            test = test.toLowerCase();
            //Does it start with the input string?
            if (test.startsWith(str)) {
                pos = j;
                break;
            }
        }

        return pos;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final ResourceBundle getResourceBundle() {
        return RESBUNDLE;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final MDIApplication getGUIApplication() {
        return guiApp;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final Preferences getPreferences() {
        return prefs;
    }
}
