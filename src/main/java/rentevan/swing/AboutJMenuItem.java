package rentevan.swing;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * An About menu item: it shows the application's name, version and author.
 */
public class AboutJMenuItem extends JMenuItem {

    /**
     * Create an About item with its text from the application's resource bundle.
     */
    public AboutJMenuItem() {
        super(MDIApplication.getInstance().getResourceBundle().getString("aboutItemText"));
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAbout();
            }
        });
    }

    /**
     * Answer whether the platform's own application menu already has an About item. Where it
     * does, the application's About dialog is registered with it.
     *
     * @return true if the platform supplies the About item.
     */
    public static boolean isAutomaticallyPresent() {
        boolean present = Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT);
        if (present) {
            Desktop.getDesktop().setAboutHandler(new AboutHandler() {
                @Override
                public void handleAbout(AboutEvent e) {
                    showAbout();
                }
            });
        }
        return present;
    }

    //Show the About dialog:
    private static void showAbout() {
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();
        String message = rb.getString("appName") + "\n"
                + MessageFormat.format(rb.getString("versionLabel"), rb.getString("appVersion")) + "\n"
                + MessageFormat.format(rb.getString("authoredByLabel"), rb.getString("appAuthor"));
        JOptionPane.showMessageDialog(null, message, rb.getString("aboutItemText"),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
