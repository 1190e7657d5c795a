package rentevan.swing;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The base of a multi-window ("MDI") Swing application. It keeps the application's resource bundle
 * and preferences, the registered windows and the Windows menus that list them, and the listeners
 * asked before quitting. The program exits when the last registered window has closed.
 */
public abstract class MDIApplication {

    //The one instance of this application:
    private static MDIApplication instance;

    //The application's preferences:
    private static Preferences prefs;

    //The filter used by the file Open dialog:
    private static FilenameFilter filenameFilter;

    //The registered windows, in the order they were added:
    private static final List<Window> windows = new ArrayList<>();

    //Listeners asked before quitting:
    private static final List<QuitListener> quitListeners = new ArrayList<>();

    //Every Windows menu made; a menu leaves this set along with its window:
    private static final Set<JMenu> windowsMenus = Collections.newSetFromMap(new WeakHashMap<>());

    //The application's resource bundle:
    private final ResourceBundle resBundle;

    /**
     * Create the application and make it the instance that getInstance returns.
     *
     * @param resBundle The resource bundle with the application's strings.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    protected MDIApplication(ResourceBundle resBundle) {
        this.resBundle = resBundle;
        instance = this;
    }

    /**
     * @return The application's instance.
     */
    public static MDIApplication getInstance() {
        return instance;
    }

    /**
     * @return The application's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resBundle;
    }

    /**
     * @return The preferences given to setPreferences.
     */
    public Preferences getPreferences() {
        return prefs;
    }

    /**
     * Set the application's preferences.
     *
     * @param preferences The application's preferences.
     */
    public static void setPreferences(Preferences preferences) {
        prefs = preferences;
    }

    /**
     * @return A new Quit menu item (each window's menu bar needs its own).
     */
    public JMenuItem getQuitJMenuItem() {
        return new QuitJMenuItem();
    }

    /**
     * @return A new About menu item (each window's menu bar needs its own).
     */
    public JMenuItem getAboutJMenuItem() {
        return new AboutJMenuItem();
    }

    /**
     * Create, show and register a new document window.
     *
     * @param event The ActionEvent that we need to respond to.
     * @return The new window.
     */
    public abstract Window handleNew(ActionEvent event);

    /**
     * Add a listener that is asked before the application quits.
     *
     * @param listener The listener to add.
     */
    public static void addQuitListener(QuitListener listener) {
        quitListeners.add(listener);
    }

    /**
     * Ask every quit listener, and exit unless one of them cancels.
     */
    public static void quit() {
        for (QuitListener listener : new ArrayList<>(quitListeners)) {
            if (listener.quit()) {
                return;
            }
        }
        System.exit(0);
    }

    /**
     * Register a window: it shows in every Windows menu until it closes, and the program exits
     * when the last registered window has closed.
     *
     * @param window The window to register.
     */
    public static void addWindow(final Window window) {
        windows.add(window);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                window.removeWindowListener(this);
                windows.remove(window);
                updateWindowsMenus();
                if (windows.isEmpty()) {
                    System.exit(0);
                }
            }
        });
        updateWindowsMenus();
    }

    /**
     * Tell the application that a window's title has changed, so the Windows menus show it.
     *
     * @param window The window whose title changed.
     */
    public static void windowTitleChanged(Window window) {
        if (windows.contains(window)) {
            updateWindowsMenus();
        }
    }

    /**
     * Create a menu that lists the registered windows by title; choosing one brings it to the
     * front.
     *
     * @param title The title of the menu.
     * @return The new menu.
     */
    public static JMenu newWindowsMenu(String title) {
        JMenu menu = new JMenu(title);
        windowsMenus.add(menu);
        fillWindowsMenu(menu);
        return menu;
    }

    /**
     * @return The filter of the file Open dialog.
     */
    public static FilenameFilter getFilenameFilter() {
        return filenameFilter;
    }

    /**
     * Set the filter of the file Open dialog.
     *
     * @param filter The filter to use.
     */
    protected static void setFilenameFilter(FilenameFilter filter) {
        filenameFilter = filter;
    }

    //Rebuild every Windows menu from the registered windows:
    private static void updateWindowsMenus() {
        for (JMenu menu : new ArrayList<>(windowsMenus)) {
            fillWindowsMenu(menu);
        }
    }

    private static void fillWindowsMenu(JMenu menu) {
        menu.removeAll();
        for (final Window window : windows) {
            String title = window instanceof Frame ? ((Frame) window).getTitle() : window.getName();
            JMenuItem item = new JMenuItem(title);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (window instanceof Frame) {
                        ((Frame) window).setState(Frame.NORMAL);
                    }
                    window.toFront();
                    window.requestFocus();
                }
            });
            menu.add(item);
        }
    }
}
