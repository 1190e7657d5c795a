package rentevan.swing;

/**
 * The preferences an application keeps for its user.
 */
public interface Preferences {

    /**
     * @return The path of the directory last used in a file dialog, or null if there is none.
     */
    String getLastPath();

    /**
     * Remember the path of the directory last used in a file dialog.
     *
     * @param path The directory path.
     */
    void setLastPath(String path);
}
