package rentevan.swing;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Static helpers shared by the application's windows.
 */
public final class AppUtilities {

    //Offset between the positions of successive windows:
    private static final int CASCADE_STEP = 25;

    //Number of windows placed so far:
    private static int _placed = 0;

    private AppUtilities() {
    }

    /**
     * Load an icon from the class path.
     *
     * @param resName The resource name of the image.
     * @param logger Where a missing image is reported.
     * @return The icon, or null if there is no such resource.
     */
    public static ImageIcon getResourceIcon(String resName, Logger logger) {
        URL url = AppUtilities.class.getClassLoader().getResource(resName);
        if (url == null) {
            logger.warning("Missing resource: " + resName);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Size a window and place it on the screen, each window a little below and right of the last.
     *
     * @param window The window to place.
     * @param width The desired width.
     * @param height The desired height.
     */
    public static void positionWindow(Window window, int width, int height) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        width = Math.min(width, screen.width);
        height = Math.min(height, screen.height);
        window.setSize(width, height);
        int offset = CASCADE_STEP * (_placed++ % 10);
        int x = screen.x + Math.min(CASCADE_STEP + offset, Math.max(0, screen.width - width));
        int y = screen.y + Math.min(CASCADE_STEP + offset, Math.max(0, screen.height - height));
        window.setLocation(x, y);
    }

    /**
     * Create an ActionListener that calls the public method(ActionEvent) of the target.
     *
     * @param target The object whose method is called.
     * @param method The name of the method.
     * @return The listener.
     * @throws NoSuchMethodException if the target has no such public method.
     */
    public static ActionListener getActionListenerForMethod(final Object target, String method)
            throws NoSuchMethodException {
        final Method m = target.getClass().getMethod(method, ActionEvent.class);
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    m.invoke(target, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        };
    }

    /**
     * Build a menu from rows of { item text, accelerator key, handler method name }. A row with no
     * text is a separator, and a row with no method is a disabled item; each row makes one
     * component of the menu.
     *
     * @param target The object whose methods handle the items.
     * @param title The title of the menu.
     * @param items The rows of the menu.
     * @return The new menu.
     * @throws NoSuchMethodException if the target lacks a named method.
     */
    public static JMenu buildMenu(Object target, String title, String[][] items) throws NoSuchMethodException {
        JMenu menu = new JMenu(title);
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        for (String[] row : items) {
            if (row[0] == null) {
                menu.addSeparator();
                continue;
            }
            JMenuItem item = new JMenuItem(row[0]);
            if (row[1] != null) {
                item.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(row[1].charAt(0)), mask));
            }
            if (row[2] != null) {
                item.addActionListener(getActionListenerForMethod(target, row[2]));
            } else {
                item.setEnabled(false);
            }
            menu.add(item);
        }
        return menu;
    }

    /**
     * Show an error dialog with a message and the exception.
     *
     * @param parent The dialog's parent component, or null.
     * @param title The dialog's title.
     * @param message The message to show.
     * @param exception The exception to show.
     */
    public static void showException(Component parent, String title, String message, Throwable exception) {
        JOptionPane.showMessageDialog(parent, message + "\n" + exception, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Let the user choose a file in a modal file dialog.
     *
     * @param parent The dialog's parent component, or null.
     * @param mode FileDialog.LOAD or FileDialog.SAVE.
     * @param title The dialog's title.
     * @param startDir The directory the dialog starts in, or null.
     * @param defName The file name the dialog starts with, or null.
     * @param filter The filter of the files shown, or null.
     * @return The chosen file, or null if the user cancelled.
     */
    public static File selectFile(Component parent, int mode, String title, String startDir, String defName,
            FilenameFilter filter) {
        Frame owner = parent instanceof Frame ? (Frame) parent
                : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        FileDialog dialog = new FileDialog(owner, title, mode);
        dialog.setDirectory(startDir);
        dialog.setFile(defName);
        dialog.setFilenameFilter(filter);
        dialog.setVisible(true);
        String name = dialog.getFile();
        dialog.dispose();
        if (name == null) {
            return null;
        }
        return new File(dialog.getDirectory(), name);
    }

    /**
     * Let the user choose a file to save to. The suffix is added where the name lacks it, and the
     * user is asked before an existing file is replaced.
     *
     * @param parent The dialog's parent component, or null.
     * @param title The dialog's title.
     * @param startDir The directory the dialog starts in, or null.
     * @param defName The file name the dialog starts with.
     * @param filter The filter of the files shown, or null.
     * @param suffix The file name extension, without the dot.
     * @param fileExistsMsgFmt The question asked when the file exists; {0} is its name.
     * @param warningTitle The title of that question's dialog.
     * @return The chosen file, or null if the user cancelled or refused to replace it.
     */
    public static File selectFile4Save(Component parent, String title, String startDir, String defName,
            FilenameFilter filter, String suffix, String fileExistsMsgFmt, String warningTitle) {
        File file = selectFile(parent, FileDialog.SAVE, title, startDir, defName, filter);
        if (file == null) {
            return null;
        }
        if (!file.getName().toLowerCase().endsWith("." + suffix.toLowerCase())) {
            file = new File(file.getPath() + "." + suffix);
        }
        if (file.exists()) {
            int choice = JOptionPane.showConfirmDialog(parent, MessageFormat.format(fileExistsMsgFmt, file.getName()),
                    warningTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return file;
    }
}
