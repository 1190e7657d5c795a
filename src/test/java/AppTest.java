/*
 * Checks the program's start, its command-line options, its main window's menus and buttons, and
 * its window handling. The checks that must see the program exit run it in a child JVM through
 * runProgram, with this class's main as the entry point. The other tests share one program started
 * once in this JVM, and its first window. A test that opens a window closes it again, so later
 * tests still find only that first window in the Windows menu.
 */
import rentevan.swing.MDIApplication;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The program's start, its options, and the main window's menus and window management.
 */
class AppTest {

    /**
     * The first MainWindow shown at start; every in-process test reads its menus.
     */
    private static MainWindow first;

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
        first = GuiTestSupport.showingWindows(MainWindow.class).get(0);
    }

    //Run the program in a new JVM, and return its exit code and output:
    private static String[] runProgram(String... args) throws Exception {
        // The child uses this JVM's java binary and class path, and the same
        // java.util.prefs.userRoot, so it reads the same preferences store; the caller's args
        // follow, the main class name first.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot")));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the output so the checks on the text see messages from
        // both streams.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The 30 second limit turns a program that never exits into a failed assertion instead of
        // a hung test.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the program did not end");
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code as text comes first and the captured output second, e.g. { "0", "shown\n"
        // }.
        return new String[]{String.valueOf(process.exitValue()), out};
    }

    @Test
    void helpAndVersionOptionsPrintAndExit() throws Exception {
        for (String option : new String[]{"-h", "--help"}) {
            // The trailing file argument shows that help still prints and exits with code 0 when a
            // file is also named.
            String[] result = runProgram("TableReader", option, "file.out");
            assertEquals("0", result[0]);
            assertTrue(result[1].contains("--dir DIR"), result[1]);
        }
        String[] result = runProgram("TableReader", "-v");
        assertEquals("0", result[0]);
        assertTrue(result[1].startsWith("Table Reader Version 1.0"), result[1]);
    }

    @Test
    void quitAndClosingTheLastWindowEndTheProgram() throws Exception {
        for (String how : new String[]{"quit", "close"}) {
            // Exit code 0 can only come from the program itself quitting; the fallback in main
            // exits with 3.
            String[] result = runProgram(AppTest.class.getName(), how);
            assertEquals("0", result[0], result[1]);
            // "shown" proves the window had appeared, so the exit code is not from a failed start.
            assertTrue(result[1].contains("shown"), result[1]);
        }
    }

    /**
     * Started in a new JVM by the test above: start the program, then quit it or close its window.
     */
    public static void main(String[] args) throws Exception {
        TableReader.main(new String[0]);
        MainWindow window = GuiTestSupport.waitFor(() -> {
            List<MainWindow> windows = GuiTestSupport.showingWindows(MainWindow.class);
            return windows.isEmpty() ? null : windows.get(0);
        });
        System.out.println("shown");
        // The menu click and the close run on the event dispatch thread, after "shown" has been
        // printed.
        SwingUtilities.invokeLater(() -> {
            if (args[0].equals("quit")) {
                // Quit is the last component of the File menu, as mainWindowHasItsMenusAndButtons
                // also checks.
                JMenu fileMenu = window.getJMenuBar().getMenu(0);
                ((JMenuItem) fileMenu.getMenuComponent(fileMenu.getMenuComponentCount() - 1)).doClick();
            } else {
                window.handleClose(null);
            }
        });
        // If neither quitting nor closing ends the program within 20 seconds, exit code 3 fails
        // the parent's check; 20 s stays under its 30 s limit.
        Thread.sleep(20000);
        System.exit(3);
    }

    @Test
    void mainWindowHasItsMenusAndButtons() throws Exception {
        GuiTestSupport.runOnEdt(() -> {
            // The first window's title ends in a space; later windows add a number there, as
            // newWindowShowsInWindowsMenusUntilClosed checks.
            assertEquals("Table Reader ", first.getTitle());
            JMenuBar bar = first.getJMenuBar();
            List<String> menus = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
            assertEquals(List.of("File", "Edit", "Windows", "Help"), menus);

            JMenu fileMenu = bar.getMenu(0);
            JMenuItem newItem = fileMenu.getItem(0);
            assertEquals("New", newItem.getText());
            assertEquals(1, newItem.getActionListeners().length);
            // The expected accelerator assumes the platform's menu shortcut modifier is Ctrl.
            assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK), newItem.getAccelerator());
            // Item 7 is Print, disabled because its menu row names no handler method.
            assertFalse(fileMenu.getItem(7).isEnabled(), "Print has no handler");
            assertEquals("Quit", fileMenu.getItem(fileMenu.getItemCount() - 1).getText());
            // Save As lists the writers.
            JMenu saveAs = (JMenu) fileMenu.getItem(4);
            assertEquals("Comma separated values...", saveAs.getItem(0).getText());

            List<String> buttons = new ArrayList<>();
            for (JButton b : GuiTestSupport.findAll(first.getContentPane(), JButton.class)) {
                // Buttons with empty text are skipped, so only labelled buttons are compared.
                if (!b.getText().isEmpty()) {
                    buttons.add(b.getText());
                }
            }
            assertEquals(List.of("Add...", "Remove", "Plot", "Lookup", "View"), buttons);
        });
    }

    @Test
    void newWindowShowsInWindowsMenusUntilClosed() throws Exception {
        MainWindow second = GuiTestSupport.onEdt(() -> first.handleNew(null));
        String title = second.getTitle();
        assertTrue(title.matches("Table Reader \\d+"), title);
        JMenu windowsMenu = first.getJMenuBar().getMenu(2);
        // Opening the second window must rebuild the first window's Windows menu too.
        assertTrue(menuTexts(windowsMenu).containsAll(List.of("Table Reader ", title)));

        GuiTestSupport.runOnEdt(() -> second.setTitle("Renamed"));
        assertTrue(menuTexts(windowsMenu).contains("Renamed"));

        GuiTestSupport.runOnEdt(() -> second.handleClose(null));
        // After handleClose the window is no longer displayable, and its entry has left the
        // Windows menu.
        assertFalse(second.isDisplayable());
        assertFalse(menuTexts(windowsMenu).contains("Renamed"));
        assertTrue(menuTexts(windowsMenu).contains("Table Reader "));
    }

    /**
     * The menu's items are read on the event dispatch thread.
     */
    private static List<String> menuTexts(JMenu menu) throws Exception {
        return GuiTestSupport.onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < menu.getItemCount(); i++) {
                texts.add(menu.getItem(i).getText());
            }
            return texts;
        });
    }

    @Test
    void aboutShowsNameVersionAndAuthor() throws Exception {
        JMenuItem about = first.getJMenuBar().getMenu(3).getItem(0);
        // Clicking About opens a message dialog; it is answered with OK, and its message text is
        // returned.
        String message = GuiTestSupport.answerDialog(about::doClick, JOptionPane.OK_OPTION);
        assertEquals("Table Reader\nVersion 1.0\nBy the Table Reader developers", message);
    }

    @Test
    void openDialogStartsInDirOptionAndInLastPathUsed(@TempDir Path dir, @TempDir Path other) throws Exception {
        // The Open dialog is cancelled; it shows its directory.
        assertEquals(dir.toString(), GuiTestSupport.answerFileDialog(() -> {
            try {
                // Building the program with --dir opens the Open dialog, which is cancelled; the
                // returned directory must be the one given.
                new TableReader(new String[]{"--dir", dir.toString()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, null));

        // The last path is kept across runs: a new AppPreferences reads what another stored.
        MDIApplication.getInstance().getPreferences().setLastPath(other.toString());
        // A new AppPreferences must read the path the running program stored, so the last path
        // persists across runs.
        assertEquals(other.toString(), new AppPreferences(GuiTestSupport.startApp()).getLastPath());
        assertEquals(other.toString(), GuiTestSupport.answerFileDialog(() -> first.handleOpen(null), null));
    }
}
