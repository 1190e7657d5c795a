import rentevan.swing.MainApp;
import rentevan.swing.Preferences;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

/**
 * The table reader's preferences, kept across runs in the user's preferences under the
 * application's name.
 */
public class AppPreferences implements Preferences {

    private static final Logger LOGGER = Logger.getLogger(AppPreferences.class.getName());

    //The key of the last path used:
    private static final String LAST_PATH_KEY = "lastPath";

    //Where the preferences are stored:
    private final java.util.prefs.Preferences store;

    /**
     * Create the preferences of an application.
     *
     * @param app The application whose preferences these are.
     */
    public AppPreferences(MainApp app) {
        store = java.util.prefs.Preferences.userRoot().node(app.getGUIApplication().getClass().getName());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getLastPath() {
        return store.get(LAST_PATH_KEY, null);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setLastPath(String path) {
        if (path == null) {
            store.remove(LAST_PATH_KEY);
        } else {
            store.put(LAST_PATH_KEY, path);
        }
        try {
            store.flush();
        } catch (BackingStoreException e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
}
