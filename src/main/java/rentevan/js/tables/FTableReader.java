package rentevan.js.tables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * A reader, and maybe writer, of one file format of data tables.
 */
public interface FTableReader extends Comparable<FTableReader> {

    /**
     * The resource bundle with the readers' strings.
     */
    ResourceBundle RESOURCES = ResourceBundle.getBundle("rentevan.js.tables.FTableResources");

    /**
     * @return The file extension commonly used by this reader's format, without the dot.
     */
    String getExtension();

    /**
     * Check whether this reader can read the data in a stream, which is reset to where it was.
     *
     * @param filename The name of the file the stream reads.
     * @param source The stream; it must support marking.
     * @return 0 if this reader can't read the data; a higher number the surer it is that it can.
     * @throws IOException if the stream can't be read or reset.
     */
    int canReadData(String filename, BufferedInputStream source) throws IOException;

    /**
     * @return true if this reader can also write its format.
     */
    boolean canWriteData();

    /**
     * Read the tables in a stream.
     *
     * @param input The stream to read.
     * @return The tables read.
     * @throws IOException if the stream can't be read or holds no valid data.
     */
    FTableList read(InputStream input) throws IOException;

    /**
     * Write tables and their notes to a stream.
     *
     * @param output The stream to write.
     * @param data The tables to write.
     * @throws IOException if the stream can't be written, or this reader can't write.
     */
    void write(OutputStream output, FTableList data) throws IOException;
}
