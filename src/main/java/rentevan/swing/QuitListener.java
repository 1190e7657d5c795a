package rentevan.swing;

/**
 * Asked by the MDIApplication before the application quits.
 */
public interface QuitListener {

    /**
     * Called when the user asks to quit the application.
     *
     * @return true to cancel the quit, false to let it go ahead.
     */
    boolean quit();
}
