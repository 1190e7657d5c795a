import rentevan.js.tables.FTableList;
import rentevan.js.tables.FTableReader;
import rentevan.js.tables.FTReaderFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers of the GUI tests: the program started once as TableReader starts it, work on the event
 * thread, components found by type, and modal dialogs answered.
 */
final class GuiTestSupport {

    //The program, started once for all the tests:
    private static TableReader app;

    private GuiTestSupport() {
    }

    /**
     * Start the program with no arguments, as a user would, once; its first window stays open so
     * that closing other windows never ends the test run.
     */
    static synchronized TableReader startApp() throws Exception {
        if (app == null) {
            app = onEdt(() -> new TableReader(new String[0]));
        }
        return app;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    static void runOnEdt(Runnable task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Run a task on the event thread that shows a modal JOptionPane dialog, answer the dialog, and
     * wait for the task to end.
     *
     * @return The dialog's message.
     */
    static String answerDialog(Runnable task, Object answer) throws Exception {
        CompletableFuture<Void> done = start(task);
        JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return find((JDialog) w, JOptionPane.class);
                }
            }
            return null;
        });
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeLater(() -> pane.setValue(answer));
        done.get(20, TimeUnit.SECONDS);
        return message;
    }

    /**
     * Run a task on the event thread that shows a modal file dialog, close the dialog with the
     * file name given (null, as if cancelled), and wait for the task to end.
     *
     * @return The directory the dialog showed.
     */
    static String answerFileDialog(Runnable task, String file) throws Exception {
        CompletableFuture<Void> done = start(task);
        FileDialog dialog = waitFor(() -> showingWindows(FileDialog.class).stream().findFirst().orElse(null));
        String directory = onEdt(dialog::getDirectory);
        runOnEdt(() -> {
            dialog.setFile(file);
            dialog.setVisible(false);
        });
        done.get(20, TimeUnit.SECONDS);
        return new File(directory).getPath();
    }

    //Run a task later on the event thread; the future completes when it has run:
    private static CompletableFuture<Void> start(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /**
     * Poll until the supplier gives something other than null.
     */
    static <T> T waitFor(Callable<T> supplier) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = onEdt(supplier);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out");
    }

    /**
     * @return The first component of the type found depth first under root, or null.
     */
    static <T> T find(Container root, Class<T> type) {
        return findAll(root, type).stream().findFirst().orElse(null);
    }

    static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /**
     * @return The showing windows of a type.
     */
    static <T> List<T> showingWindows(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                found.add(type.cast(w));
            }
        }
        return found;
    }

    static File dataFile(String name) throws URISyntaxException {
        return new File(GuiTestSupport.class.getResource("/" + name).toURI());
    }

    /**
     * Open test data files in a new main window, as the command line does.
     */
    static MainWindow windowFromDataFiles(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(dataFile(name));
        }
        return onEdt(() -> MainWindow.newWindowFromDataFiles(files));
    }

    /**
     * Read a test data file through the reader the factory chooses for it.
     */
    static FTableList read(String name) throws Exception {
        File file = dataFile(name);
        FTableReader reader = FTReaderFactory.getReader(file);
        try (InputStream input = new FileInputStream(file)) {
            return reader.read(input);
        }
    }
}
