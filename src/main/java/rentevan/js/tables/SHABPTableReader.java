package rentevan.js.tables;

import rentevan.js.util.TextTokenizer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import javolution.text.Text;
import javolution.util.FastTable;

import org.jscience.mathematics.number.Float64;
import org.jscience.mathematics.vector.Float64Vector;

/**
 * Reads an S/HABP ".out" file of data tables. If the data consists of only one Mach Number, then the
 * returned set contains 1-D tables indicating the variation of the six forces and moments with respect to
 * alpha or beta depending on which varies.
 * Otherwise, 2 or 3-D tables are returned where alpha and beta and Mach are in  expressed as needed.
 *
 */
public class SHABPTableReader implements FTableReader {

    // Private constants:
    private final static boolean DEBUG = false;

    final private static String EXTENSION = "out";

    final private static Text DELIMITERS = Text.intern(" ");
    final private static Text SHABPCODE = Text.intern("S/HABP");

    final private static String[] TBL_NAMES = new String[8];

    static {
        TBL_NAMES[0] = "ALPHA";
        TBL_NAMES[1] = "BETA";
        TBL_NAMES[2] = "CN";
        TBL_NAMES[3] = "CA";
        TBL_NAMES[4] = "CMb";
        TBL_NAMES[5] = "CYb";
        TBL_NAMES[6] = "CLNb";
        TBL_NAMES[7] = "CLLb";
    }


    /**
     * Get a short unique human-readable string describing this file reader.
     */
    public String toString(){
        return RESOURCES.getString("shabpDescription");
    }

    /**
     * Get a file extension that is commonly associated with the type of files that can be read by this
     * {@code FTableReader}.
     */
    public String getExtension(){
        return EXTENSION;
    }

    /**
     * Check to see if this {@code FTableReader} can read the data in the given input stream. The stream is
     * reset to the position it was in before this method was called before returning so that the data in it can be read
     * later. The input stream passed in here must support marking (see
     * {@code InputStream.markSupported()}).
     *
     * @param source Input {@code java.io.BufferedInputStream} to be checked to see if it contains a type of data that
     * this {@code FTableReader} can read.
     *
     * @return This method will return 0 if this {@code FTableReader} can not read the given input stream and 1 if
     * the S/HABP code name was found near the start of the given input stream.
     *
     * @throws IOException Thrown if an IO error occurs while reading or resetting the stream.
     */
    public int canReadData(String filename, BufferedInputStream source) throws IOException{
        // The mark limit exceeds the buffer size, so reading one full buffer never invalidates the
        // mark and the reset in the finally block still returns the stream to where it started.
        if(source == null) throw new NullPointerException(MessageFormat.format(RESOURCES.getString("paramNullErr"),"input"));

        // Limit to N bytes for efficiency:
        source.mark(10240);
        try{
            // Read into a local buffer:
            byte[] buff = new byte[10238];
            int n = source.read(buff, 0, buff.length);
            if(n < 0) return 0;
            String ts = new String(buff, 0, n);

            // Check to see if the input stream is the correct file type:
            LineNumberReader tmp = new LineNumberReader(new StringReader(ts));

            // Look for S/HABP code name:
            String line = tmp.readLine();
            // A line counts as a match only if it is longer than 35 characters and begins with
            // "S/HABP" once trimmed and upper-cased. Shorter lines that mention the code are
            // passed over. Only the first 10238 bytes are searched.
            while(line != null) {
                Text tLine = Text.valueOf(line);
                if(tLine.length()>35 && tLine.trim().toUpperCase().startsWith(SHABPCODE))
                    break;    // Found it.
                line = tmp.readLine();
            }
            if(line == null) return 0;

            return 1;
        } finally{
            // Need to reset the input stream after we are done "reading it" to check it:
            source.reset();
        }
    }


    /**
     * Returns true if this file reader can write data.
     *
     * @return Returns false always.
     */
    public boolean canWriteData(){
        return false;
    }

    /**
     * Compares this {@code FTableReader} with another for order. Returns a negative integer, zero, or a positive integer
     * as this object is less than, equal to, or greater than the specified object.
     *
     * @param o Another {@code Object} to be compared with this {@code FTableReader}.
     */
    public int compareTo(FTableReader o){
        if(o == null) throw new NullPointerException(
            MessageFormat.format(RESOURCES.getString("paramNullErr"),"o"));
        return this.toString().compareTo(o.toString());
    }


    /**
     * Read a S/HABP table (*.out) file.
     *
     * @throws IOException If an IO error occurs while reading data.
     */
    public FTableList read(InputStream input) throws IOException{
        if(input == null) throw new NullPointerException(MessageFormat.format(RESOURCES.getString("paramNullErr"),"input"));

        // Make sure the locale is set so we handle numbers correctly:
        Locale currentLocale = Locale.getDefault();
        // The default Locale is process-wide, so it is set to US only for the parse and restored
        // in the finally block even when parsing throws.
        Locale.setDefault(Locale.US);
        try{
            return readStream(new LineNumberReader(new InputStreamReader(input)));
        } finally{
            Locale.setDefault(currentLocale);       // Reset Locale back to original.
        }
    }


    /**
     * Write a S/HABP file.
     * <p>
     * Currently, writing of this data type is not supported.</p>
     *
     * @throws IOException Always.
     */
    public void write(OutputStream output, FTableList data) throws IOException{
        throw new IOException(MessageFormat.format(RESOURCES.getString("writeNotImplementedMsg"), SHABPCODE));
    }


    // ************************************************************************
    // ***************** Private ASCII Reading Helper Methods:  ***************
    // ************************************************************************
    /**
     * Read a character delimited S/HABP "*.out" table file and return tabular dataset read in a
     * {@code FTableList}.
     *
     */
    @SuppressWarnings("unchecked")
    private static FTableList readStream(LineNumberReader source) throws IOException{

        FTableList result = FTableList.newInstance();

        try{
            // Read the data in...
            FastTable data = FastTable.newInstance();
            FastTable caseData = FastTable.newInstance();
            FastTable mach = FastTable.newInstance();

            // The first case must yield both a Mach number and data, or the whole file is
            // rejected. Later cases are read until readCase returns null, which happens only when
            // no further "*** PRESSURE CALCULATION PROGRAM" line exists.
            Float64 machNum = readCase(source, caseData);
            if(machNum == null || caseData.isEmpty())
                throw new IOException(RESOURCES.getString("shabpNoDataErr"));
            data.add(caseData);
            mach.add(machNum);

            FastTable dataNext = FastTable.newInstance();
            machNum = readCase(source, dataNext);
            while(machNum != null && !dataNext.isEmpty()) {
                data.add(dataNext);
                mach.add(machNum);
                dataNext = FastTable.newInstance();
                machNum = readCase(source, dataNext);
            }

            // One case means a single Mach sweep, so 1-D tables are built. Several cases give 2-D
            // or 3-D tables.
            if(DEBUG) {
                System.out.println("SHABPTableReader.parse: data.size()=" + data.size());
                System.out.println("SHABPTableReader.parse: mach.size()=" + mach.size());
            }

            // Create the FTables:
            if(data.size() == 1){
                // Create multiple 1D tables, one for each coefficient...
                create1DTables((FastTable)data.get(0), result);
            }else{
                // Create multiple 2 or 3D tables, one for each coefficient...
                create2Or3DTables(data, mach, result);
            }

        } catch(NoSuchElementException e){
            // Token, number and index errors (such as cases that fall short of a whole Mach or angle
            // cycle) are all reported as an IOException that carries the reader's current line number.
            throw new IOException(MessageFormat.format(RESOURCES.getString("parseErrMsg"), source.getLineNumber()), e);
        } catch(NumberFormatException | IndexOutOfBoundsException e){
            throw new IOException(MessageFormat.format(RESOURCES.getString("parseErrMsg"), source.getLineNumber()), e);
        }

        return result;
    }


    /**
     * Read in S/HABP table data for one table of table data starting at an intro line but not including it.
     * @return Mach number for the read case.
     */
    private static Float64 readCase(final LineNumberReader source, FastTable<FastTable<Float64>> data)
      throws IOException, NoSuchElementException, NumberFormatException {
        // The caller's list is emptied first, so a reused list never keeps columns from an earlier
        // case.
        data.clear();

        String line;

        // Read to *** PRESSURE CALCULATION PROGRAM
        line = readToText(source, "*** PRESSURE CALCULATION PROGRAM");
        if(line == null) return null;

        // Read to Mach   Velocity line:
        line = readToText(source, "Mach   Velocity");
        if(line == null)
            throw new IOException(RESOURCES.getString("shabpMissingMachLineErr"));

        // Read the Mach number:
        source.readLine();
        // The line right after the "Mach   Velocity" header is skipped. The Mach number is the
        // first space-delimited token on the line after that.
        line = source.readLine();
        if(line == null)
            throw new IOException(MessageFormat.format(RESOURCES.getString("EOFErrMsg"), source.getLineNumber()));
        TextTokenizer tk = TextTokenizer.newInstance();
        tk.setDelimiters(DELIMITERS);
        tk.setText(line);
        if(tk.countTokens() < 1)
            throw new IOException(MessageFormat.format(RESOURCES.getString("shabpMissingMachErr"), source.getLineNumber()));
        final Float64 mach = Float64.valueOf(tk.nextToken());
        if(DEBUG) System.out.println("Mach = " + mach);

        // Skip lines to the start of the data:
        for(int i = 0; i < 8; i++)
            line = source.readLine();

        // Eight reads are done, and the eighth line read is already the first data line, not a
        // skipped one.
        if(line == null)
            throw new IOException(MessageFormat.format(RESOURCES.getString("EOFErrMsg"), source.getLineNumber()));

        // Create the data tables: ALPHA, BETA, CN, CA, CMb, CYb, CLNb, CLLb.
        for(int i = 0; i < 8; i++)
            data.add(FastTable.newInstance());

        // Read the data in; each data row is split over two lines...
        boolean firstLine = true;
        // Each table row spans two lines. The first line must have exactly 8 tokens, of which only
        // the first 5 are kept (ALPHA, BETA, CN, CA, CMb). The second line must have exactly 3
        // tokens (CYb, CLNb, CLLb). The row list ends at the completion banner or at end of
        // stream.
        while(line != null && !(line.trim().equals("*** AERODYNAMIC ANALYSIS IS COMPLETE"))) {
            tk.setText(line);
            if(firstLine) {
                firstLine = false;
                int nu = tk.countTokens();
                if(nu != 8)
                    throw new IOException(MessageFormat.format(RESOURCES.getString("shabpWrongNuMColumnsErr"), source.getLineNumber()));
                // Read the first half of the table:
                for(int j = 0; j < 5; j++) {
                    // Get fields:
                    final Float64 val = Float64.valueOf(tk.nextToken());
                    data.get(j).add(val);
                }
            } else {
                firstLine = true;
                int nu = tk.countTokens();
                if(nu != 3)
                    throw new IOException(MessageFormat.format(RESOURCES.getString("shabpWrongNuMColumnsErr"), source.getLineNumber()));
                // Read the second half of the table:
                for(int j = 5; j < 8; j++){
                    // Get fields:
                    final Float64 val = Float64.valueOf(tk.nextToken());
                    data.get(j).add(val);
                }
            }

            line = source.readLine();
        }
        TextTokenizer.recycle(tk);

        return mach;
    }


    /**
     * Read to a line that starts with the given text. The reader is left positioned just after that line.
     *
     * @param source Character delimited text file to be read.
     * @param text The text that is expected to be at the start of the desired line.
     * @return The next line read that starts with the given text, or null if the end of the stream is reached.
     * @throws IOException Thrown if an IO error occurs while reading data.
     */
    final private static String readToText(final LineNumberReader source, final String text) throws IOException{
        String line = source.readLine();
        // The match is made on the trimmed line, so leading blanks before the text are allowed.
        while(line != null && !(line.trim().startsWith(text))) {
            line = source.readLine();
        }
        return line;
    }


    @SuppressWarnings("unchecked")
    private static void create1DTables(final FastTable<FastTable<Float64>> data, final FTableList out)
      throws IOException{
        // Columns follow TBL_NAMES order. Each column needs at least two rows, because the sweep
        // is detected from rows 0 and 1.
        if(data.size()<8)
            throw new IOException(MessageFormat.format(RESOURCES.getString("shabpWrongNumTablesErr"), data.size()));

        // Default is that these are ALPHA tables...
        boolean doAlpha = true;
        final FastTable<Float64> alpha = data.get(0);
        final FastTable<Float64> beta = data.get(1);
        // Equal BETA values in the first two rows mean an ALPHA sweep. This is tested first, so a
        // case where both angles repeat is treated as an ALPHA sweep.
        if(beta.get(0).equals(beta.get(1))) {
            if(DEBUG) System.out.println("Assuming ALPHA variation!");
            doAlpha = true;
        } else if(alpha.get(0).equals(alpha.get(1))) {
            if(DEBUG) System.out.println("Assuming BETA variation!");
            doAlpha = false;
        } else {
            // Can't figure out if this is an alpha or beta calibration!
            throw new IOException(RESOURCES.getString("shabpCantDetAlphaBetaErr"));
        }

        // Create the F (x or 1) Table's:
        String xName = "ALPHA";
        Float64Vector x;
        if(doAlpha)
            x = Float64Vector.valueOf(alpha);
        else{
            xName = "BETA";
            x = Float64Vector.valueOf(beta);
        }

        // Columns 2 to 7 become six tables, each a function of the swept angle alone.
        for(int i = 2; i < 8; i++) {
            final Float64Vector f = Float64Vector.valueOf(data.get(i));
            out.add(Float64Table.valueOf(TBL_NAMES[i], xName, x, f));
        }
    }


    @SuppressWarnings("unchecked")
    private static void create2Or3DTables(final FastTable<FastTable<FastTable<Float64>>> data, 
    		final FastTable<Float64> mach, final FTableList out) throws IOException{
        final int num = data.size();
        
        // Assume that this is an alpha calibration...
        boolean doAlpha = true;
        // The sweep angle is taken from the first case only. Every other case is assumed to use
        // the same alpha or beta list.
        final FastTable<Float64> alpha = data.get(0).get(0);
        final FastTable<Float64> beta = data.get(0).get(1);
        final Float64 betaVal = beta.get(0);
        if(beta.get(0).equals(beta.get(1))) {
            if(DEBUG) System.out.println("Assuming ALPHA variation!");
            doAlpha = true;
        } else if(alpha.get(0).equals(alpha.get(1))) {
            if(DEBUG) System.out.println("Assuming BETA variation!");
            doAlpha = false;
        } else {
            // Can't figure out if this is an alpha or beta calibration!
            throw new IOException(RESOURCES.getString("shabpCantDetAlphaBetaErr"));
        }

        // Check to see which values vary Mach vs Alpha:
        boolean machVar = false;
        final Float64 machVal = mach.get(0);
        // Mach is treated as varying if the first two cases differ in Mach. Otherwise the cases
        // are taken to differ in the angle that is held fixed within each case.
        if(!machVal.equals(mach.get(1))) machVar = true;

        boolean TENS = false;
        int start = 0;
        int last = 0;
        // last counts cases until the first case's outer value appears again, which gives the
        // period of the inner loop. For example, Mach 2,3,4,2,3,4 gives last=3 and TENS=true. If
        // no value repeats, last equals the number of cases and a single 2-D table per coefficient
        // is built.
        if(machVar) {
            if(DEBUG) System.out.println("Assuming Mach number variation!");
            last++;
            for(int i = 1; i < num; i++) {
                if(machVal.equals(mach.get(i))) {
                    TENS = true;
                    break;
                } else
                    last++;
            }
        } else {
            if(DEBUG)
                System.out.println("Assuming alpha or beta variation, tens of ALPHA or BETA!");
            last++;
            // The angle held in each case is compared: BETA in an ALPHA sweep, ALPHA in a BETA sweep.
            for(int i = 1; i < num; i++) {
                if((doAlpha ? betaVal : alpha.get(0)).equals(data.get(i).get(doAlpha ? 1 : 0).get(0))) {
                    TENS = true;
                    break;
                } else
                    last++;
            }
        }
        if(DEBUG) {
            System.out.println("start=" + start + ", last=" + last + ", step=" + last);
            System.out.println("TENS=" + TENS);
        }

        int n = 0;
        // n indexes the angle that stays constant within a case. It is 1 (BETA) for an ALPHA sweep
        // and 0 (ALPHA) for a BETA sweep.
        if(doAlpha) n = 1;

        // Create the F (x, y or z) Table's:
        if(TENS) {
            final FastTable<String> names = FastTable.newInstance();
            final FastTable<Float64> parVal = FastTable.newInstance();
            Float64Vector param;
            final Float64Vector indVar;
            // Here Mach cycles fastest across cases. The held angle from each group's first case
            // forms the outer parameter, and the first `last` Mach values form the middle
            // variable, giving names such as BETA, MACH, ALPHA.
            if(machVar) {
                names.add(TBL_NAMES[n]);
                for(int i = start; i < num; i += last) {
                    parVal.add(data.get(i).get(n).get(0));
                }
                param = Float64Vector.valueOf(parVal);
                names.add("MACH");
                parVal.clear();
                for(int i = 0; i < last; i++) {
                    parVal.add(mach.get(i));
                }
                indVar = Float64Vector.valueOf(parVal);
            } else {
                // Here the held angle cycles fastest. Mach at each group start forms the outer
                // parameter. For example, Mach 2,2,2,3,3,3 with BETA 0,5,10 gives param 2,3 and
                // indVar 0,5,10.
                names.add("MACH");
                for(int i = start; i < num; i += last) {
                    parVal.add(mach.get(i));
                }
                param = Float64Vector.valueOf(parVal);
                names.add(TBL_NAMES[n]);
                parVal.clear();
                for(int i = 0; i < last; i++) {
                    parVal.add(data.get(i).get(n).get(0));
                }
                indVar = Float64Vector.valueOf(parVal);
            }
            final Float64Vector indType;
            if(doAlpha) {
                names.add(TBL_NAMES[0]);
                indType = Float64Vector.valueOf(alpha);
            } else {
                names.add(TBL_NAMES[1]);
                indType = Float64Vector.valueOf(beta);
            }
            FastTable.recycle(parVal);

            final List<List<Float64Vector>> data2 = FastTable.newInstance();
            for(int i = 2; i < 8; i++) {
                final String name = TBL_NAMES[i];
                int last2 = 0;
                data2.clear();
                int nParamTbl = param.getDimension();
                // Cases are consumed in file order, `last` per parameter value. The case count
                // must therefore be a whole multiple of last, or data.get runs past the end and
                // readStream reports a parse error.
                for(int j = 0; j < nParamTbl; j++) {
                    // Add a data table for each value of the tens of parameter
                    final List<Float64Vector> aTbl = FastTable.newInstance();
                    data2.add(aTbl);
                    // Add each row of the table.
                    for(int k = 0; k < last; k++) {
                        Float64Vector dataRow;
                        dataRow = Float64Vector.valueOf(data.get(last2).get(i));
                        aTbl.add(dataRow);
                        last2++;
                    }
                }
                out.add(Float64Table.valueOf(name, names, param, indVar, indType, data2));
                // Recycle data2 list:
                for(final List<Float64Vector> aTbl : data2)
                    FastTable.recycle((FastTable<Float64Vector>)aTbl);
            }
            FastTable.recycle((FastTable<List<Float64Vector>>)data2);     // recycle the list.

            // recycle the names list.
            FastTable.recycle(names);
        } else {
            final FastTable<String> names = FastTable.newInstance();
            final FastTable<Float64> temp = FastTable.newInstance();    // Used to create FTable columns.
            final Float64Vector param;
            if(machVar) {
                names.add("MACH");
                for(int i = start; i < last; i++) {
                    temp.add(mach.get(i));
                }
                param = Float64Vector.valueOf(temp);
            } else {
                if(doAlpha)
                    names.add(TBL_NAMES[1]);
                else
                    names.add(TBL_NAMES[0]);
                for(int i = start; i < last; i++) {
                    temp.add(data.get(i).get(n).get(0));
                }
                param = Float64Vector.valueOf(temp);
            }
            final Float64Vector indType;
            if(doAlpha) {
                names.add(TBL_NAMES[0]);
                indType = Float64Vector.valueOf(alpha);
            } else {
                names.add(TBL_NAMES[1]);
                indType = Float64Vector.valueOf(beta);
            }
            FastTable.recycle(temp);

            final List<Float64Vector> data2 = FastTable.newInstance();
            for(int i = 2; i < 8; i++) {
                final String name = TBL_NAMES[i];
                data2.clear();
                int last2 = 0;
                // Each case supplies one row of the 2-D table, in file order, matching the
                // parameter values built above.
                for(int j = start; j < last; j++) {
                    final Float64Vector dataRow = Float64Vector.valueOf(data.get(last2).get(i));
                    data2.add(dataRow);
                    last2++;
                }
                out.add(Float64Table.valueOf(name, names, param, indType, data2));
            }
            // Return List object to the recycler:
            FastTable.recycle((FastTable<Float64Vector>)data2);

            // Return these FastTable objects to the recycler:
            FastTable.recycle(names);
        }

    }

}
