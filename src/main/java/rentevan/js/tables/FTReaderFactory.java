package rentevan.js.tables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Knows every table reader and finds the one for a file.
 */
public final class FTReaderFactory {

    //Every reader, sorted:
    private static final FTableReader[] READERS = {new SHABPTableReader(), new CSVTableReader()};

    static {
        Arrays.sort(READERS);
    }

    private FTReaderFactory() {
    }

    /**
     * @return Every reader, sorted.
     */
    public static FTableReader[] getAllReaders() {
        return READERS.clone();
    }

    /**
     * Find the reader surest that it can read a file.
     *
     * @param file The file to read.
     * @return The reader whose canReadData answers highest above 0, or null if none can read it.
     * @throws IOException if the file can't be read.
     */
    public static FTableReader getReader(File file) throws IOException {
        FTableReader best = null;
        int bestScore = 0;
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file))) {
            for (FTableReader reader : READERS) {
                int score = reader.canReadData(file.getName(), input);
                if (score > bestScore) {
                    best = reader;
                    bestScore = score;
                }
            }
        }
        return best;
    }
}
