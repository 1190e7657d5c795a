package rentevan.swing;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A Quit menu item: it asks the application's quit listeners and exits unless one cancels.
 */
public class QuitJMenuItem extends JMenuItem {

    /**
     * Create a Quit item with its text and accelerator from the application's resource bundle.
     */
    public QuitJMenuItem() {
        super(MDIApplication.getInstance().getResourceBundle().getString("quitItemText"));
        String key = MDIApplication.getInstance().getResourceBundle().getString("quitItemKey");
        setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(key.charAt(0)),
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MDIApplication.quit();
            }
        });
    }

    /**
     * Answer whether the platform's own application menu already has a Quit item. Where it does,
     * the application's quit handling is registered with it.
     *
     * @return true if the platform supplies the Quit item.
     */
    public static boolean isAutomaticallyPresent() {
        boolean present = Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER);
        if (present) {
            Desktop.getDesktop().setQuitHandler(new QuitHandler() {
                @Override
                public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
                    // quit only returns when a listener cancelled.
                    MDIApplication.quit();
                    response.cancelQuit();
                }
            });
        }
        return present;
    }
}
