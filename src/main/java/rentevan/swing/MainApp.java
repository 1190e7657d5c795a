package rentevan.swing;

import java.util.ResourceBundle;

/**
 * The main class of an application implements this so the GUI framework can get the application's
 * resource bundle, its MDIApplication and its preferences from it.
 */
public interface MainApp {

    /**
     * @return The resource bundle with the application's strings.
     */
    ResourceBundle getResourceBundle();

    /**
     * @return The MDIApplication that manages this application's windows.
     */
    MDIApplication getGUIApplication();

    /**
     * @return The application's preferences.
     */
    Preferences getPreferences();
}
