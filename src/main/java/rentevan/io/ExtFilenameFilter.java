package rentevan.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filename filter that accepts the names ending in a given extension, ignoring case.
 */
public class ExtFilenameFilter implements FilenameFilter {

    //The extension with its leading dot, in lower case:
    private final String suffix;

    //A description of the files accepted:
    private final String description;

    /**
     * Create a filter for an extension.
     *
     * @param extension The extension, without the dot (e.g. "csv").
     * @param description A description of the files accepted.
     */
    public ExtFilenameFilter(String extension, String description) {
        this.suffix = "." + extension.toLowerCase();
        this.description = description;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(suffix);
    }

    @Override
    public String toString() {
        return description;
    }
}
