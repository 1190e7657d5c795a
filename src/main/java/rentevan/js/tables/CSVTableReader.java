package rentevan.js.tables;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes tables as comma separated values. The notes come first, each on a line starting
 * with "#". Each table follows as a block: a header line with the names of its independent
 * variables and its own name, then a line per value, row-major, holding that value's breakpoints
 * and the value. A blank line separates the blocks.
 */
public class CSVTableReader implements FTableReader {

    final private static String EXTENSION = "csv";

    final private static String NOTE_PREFIX = "#";

    final private static String DELIMITER = ",";

    /**
     * Get a short unique human-readable string describing this file reader.
     */
    @Override
    public String toString() {
        return RESOURCES.getString("csvDescription");
    }

    /**
     * Get the file extension of comma separated value files.
     */
    @Override
    public String getExtension() {
        return EXTENSION;
    }

    /**
     * @return 1 if the file name ends in ".csv" (in any case), else 0.
     */
    @Override
    public int canReadData(String filename, BufferedInputStream source) {
        return filename != null && filename.toLowerCase().endsWith("." + EXTENSION) ? 1 : 0;
    }

    /**
     * @return Returns true always.
     */
    @Override
    public boolean canWriteData() {
        return true;
    }

    /**
     * Compares this {@code FTableReader} with another by their descriptions.
     */
    @Override
    public int compareTo(FTableReader o) {
        if (o == null) {
            throw new NullPointerException(MessageFormat.format(RESOURCES.getString("paramNullErr"), "o"));
        }
        return this.toString().compareTo(o.toString());
    }

    /**
     * Read a comma separated value table file.
     *
     * @throws IOException If an IO error occurs, a field is no number, or a table's row count isn't
     * the product of its breakpoint counts.
     */
    @Override
    public FTableList read(InputStream input) throws IOException {
        if (input == null) {
            throw new NullPointerException(MessageFormat.format(RESOURCES.getString("paramNullErr"), "input"));
        }
        LineNumberReader source = new LineNumberReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        FTableList result = FTableList.newInstance();
        List<String> notes = new ArrayList<>();
        String[] header = null;
        int headerLine = 0;
        List<double[]> rows = new ArrayList<>();

        String line = source.readLine();
        while (line != null) {
            if (line.startsWith(NOTE_PREFIX)) {
                notes.add(line.substring(NOTE_PREFIX.length()));
            } else if (line.trim().isEmpty()) {
                // A blank line ends the current table's block.
                if (header != null) {
                    result.add(createTable(header, rows, headerLine));
                    header = null;
                }
            } else if (header == null) {
                header = line.split(DELIMITER);
                for (int i = 0; i < header.length; i++) {
                    header[i] = header[i].trim();
                }
                headerLine = source.getLineNumber();
                rows = new ArrayList<>();
            } else {
                rows.add(parseRow(line, header.length, source.getLineNumber()));
            }
            line = source.readLine();
        }
        if (header != null) {
            result.add(createTable(header, rows, headerLine));
        }
        result.addAllNotes(notes);
        return result;
    }

    //Read the numbers of a data line:
    private static double[] parseRow(String line, int numColumns, int lineNumber) throws IOException {
        String[] fields = line.split(DELIMITER);
        if (fields.length != numColumns) {
            throw new IOException(MessageFormat.format(RESOURCES.getString("parseErrMsg"), lineNumber));
        }
        double[] row = new double[numColumns];
        try {
            for (int i = 0; i < numColumns; i++) {
                row[i] = Double.parseDouble(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            throw new IOException(MessageFormat.format(RESOURCES.getString("parseErrMsg"), lineNumber), e);
        }
        return row;
    }

    //Create a table from a block: its breakpoints are the distinct values of each column, in the
    //order they first appear.
    private static Float64Table createTable(String[] header, List<double[]> rows, int headerLine)
            throws IOException {
        int dims = header.length - 1;
        List<List<Double>> distinct = new ArrayList<>();
        int size = 1;
        for (int d = 0; d < dims; d++) {
            List<Double> column = new ArrayList<>();
            for (double[] row : rows) {
                if (!column.contains(row[d])) {
                    column.add(row[d]);
                }
            }
            distinct.add(column);
            size *= column.size();
        }
        if (rows.size() != size) {
            throw new IOException(MessageFormat.format(RESOURCES.getString("parseErrMsg"), headerLine));
        }

        double[][] breakpoints = new double[dims][];
        for (int d = 0; d < dims; d++) {
            breakpoints[d] = new double[distinct.get(d).size()];
            for (int i = 0; i < breakpoints[d].length; i++) {
                breakpoints[d][i] = distinct.get(d).get(i);
            }
        }
        double[] values = new double[size];
        for (double[] row : rows) {
            int index = 0;
            for (int d = 0; d < dims; d++) {
                index = index * breakpoints[d].length + distinct.get(d).indexOf(row[d]);
            }
            values[index] = row[dims];
        }
        String[] indepNames = new String[dims];
        System.arraycopy(header, 0, indepNames, 0, dims);
        return new Float64Table(header[dims], indepNames, breakpoints, values);
    }

    /**
     * Write the notes and tables as comma separated values.
     *
     * @throws IOException If an IO error occurs while writing data.
     */
    @Override
    public void write(OutputStream output, FTableList data) throws IOException {
        if (output == null) {
            throw new NullPointerException(MessageFormat.format(RESOURCES.getString("paramNullErr"), "output"));
        }
        Writer out = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
        for (String note : data.getAllNotes()) {
            out.write(NOTE_PREFIX + note + "\n");
        }
        boolean first = true;
        for (Float64Table table : data) {
            if (!first) {
                out.write("\n");
            }
            first = false;
            int dims = table.getDimensions();
            for (int d = 0; d < dims; d++) {
                out.write(table.getIndepName(d) + DELIMITER);
            }
            out.write(table.getName() + "\n");

            // One line per value; the breakpoint indexes are found from the last dimension back.
            int[] pos = new int[dims];
            for (int index = 0; index < table.size(); index++) {
                int rest = index;
                for (int d = dims - 1; d >= 0; d--) {
                    pos[d] = rest % table.getNumBreakpoints(d);
                    rest /= table.getNumBreakpoints(d);
                }
                StringBuilder buf = new StringBuilder();
                for (int d = 0; d < dims; d++) {
                    buf.append(table.getBreakpoint(d, pos[d])).append(DELIMITER);
                }
                buf.append(table.values[index]).append("\n");
                out.write(buf.toString());
            }
        }
        out.flush();
    }
}
