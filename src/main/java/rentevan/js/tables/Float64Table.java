package rentevan.js.tables;

import java.util.List;

import org.jscience.mathematics.number.Integer64;
import org.jscience.mathematics.vector.Float64Vector;

/**
 * A named table of double values over one vector of breakpoints for each independent variable.
 * The values are stored row-major: the last dimension varies fastest.
 */
public class Float64Table {

    //The name of the table:
    private final String name;

    //The name of each independent variable:
    private final String[] indepNames;

    //The breakpoints of each independent variable:
    private final double[][] breakpoints;

    //The values, row-major:
    final double[] values;

    /**
     * Create a table; the arrays are kept, not copied.
     */
    Float64Table(String name, String[] indepNames, double[][] breakpoints, double[] values) {
        this.name = name;
        this.indepNames = indepNames;
        this.breakpoints = breakpoints;
        this.values = values;
    }

    /**
     * Create a 1-D table.
     *
     * @param name The table's name.
     * @param indepName The name of the independent variable.
     * @param x The breakpoints.
     * @param f The value at each breakpoint.
     * @return The new table.
     */
    public static Float64Table valueOf(String name, String indepName, Float64Vector x, Float64Vector f) {
        return new Float64Table(name, new String[]{indepName}, new double[][]{toArray(x)}, toArray(f));
    }

    /**
     * Create a 2-D table.
     *
     * @param name The table's name.
     * @param names The names of the two independent variables.
     * @param x0 The breakpoints of the first variable.
     * @param x1 The breakpoints of the second variable.
     * @param rows The values: rows.get(i) runs over x1 at x0[i].
     * @return The new table.
     */
    public static Float64Table valueOf(String name, List<String> names, Float64Vector x0, Float64Vector x1,
            List<Float64Vector> rows) {
        int n1 = x1.getDimension();
        double[] values = new double[x0.getDimension() * n1];
        for (int i = 0; i < x0.getDimension(); i++) {
            for (int j = 0; j < n1; j++) {
                values[i * n1 + j] = rows.get(i).getValue(j);
            }
        }
        return new Float64Table(name, names.toArray(new String[names.size()]), new double[][]{toArray(x0), toArray(x1)}, values);
    }

    /**
     * Create a 3-D table.
     *
     * @param name The table's name.
     * @param names The names of the three independent variables.
     * @param x0 The breakpoints of the first variable.
     * @param x1 The breakpoints of the second variable.
     * @param x2 The breakpoints of the third variable.
     * @param data The values: data.get(i).get(j) runs over x2 at x0[i], x1[j].
     * @return The new table.
     */
    public static Float64Table valueOf(String name, List<String> names, Float64Vector x0, Float64Vector x1,
            Float64Vector x2, List<List<Float64Vector>> data) {
        int n1 = x1.getDimension();
        int n2 = x2.getDimension();
        double[] values = new double[x0.getDimension() * n1 * n2];
        for (int i = 0; i < x0.getDimension(); i++) {
            for (int j = 0; j < n1; j++) {
                for (int k = 0; k < n2; k++) {
                    values[(i * n1 + j) * n2 + k] = data.get(i).get(j).getValue(k);
                }
            }
        }
        return new Float64Table(name, names.toArray(new String[names.size()]),
                new double[][]{toArray(x0), toArray(x1), toArray(x2)}, values);
    }

    private static double[] toArray(Float64Vector vector) {
        double[] array = new double[vector.getDimension()];
        for (int i = 0; i < array.length; i++) {
            array[i] = vector.getValue(i);
        }
        return array;
    }

    /**
     * @return The table's name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The table's name followed by its independent variables, e.g. "CN(MACH, ALPHA)".
     */
    @Override
    public String toString() {
        return name + "(" + String.join(", ", indepNames) + ")";
    }

    /**
     * @return The number of independent variables.
     */
    public int getDimensions() {
        return breakpoints.length;
    }

    /**
     * @param dim The independent variable's index.
     * @return The number of its breakpoints.
     */
    public int getNumBreakpoints(int dim) {
        return breakpoints[dim].length;
    }

    /**
     * @param dim The independent variable's index.
     * @return Its name.
     */
    public String getIndepName(int dim) {
        return indepNames[dim];
    }

    /**
     * @return The number of values in the table.
     */
    public int size() {
        return values.length;
    }

    /**
     * @param dim The independent variable's index.
     * @param i The breakpoint's index.
     * @return The breakpoint.
     */
    public double getBreakpoint(int dim, int i) {
        return breakpoints[dim][i];
    }

    /**
     * Change a breakpoint.
     *
     * @param dim The independent variable's index.
     * @param i The breakpoint's index.
     * @param value The new breakpoint.
     */
    public void setBreakpoint(int dim, int i, double value) {
        breakpoints[dim][i] = value;
    }

    /**
     * @param pos The breakpoint index in each dimension.
     * @return The value there.
     */
    public double getValue(List<Integer64> pos) {
        return values[index(pos)];
    }

    /**
     * Change a value.
     *
     * @param pos The breakpoint index in each dimension.
     * @param value The new value.
     */
    public void set(List<Integer64> pos, double value) {
        values[index(pos)] = value;
    }

    //The position of a value in the row-major array:
    private int index(List<Integer64> pos) {
        int index = 0;
        for (int d = 0; d < breakpoints.length; d++) {
            index = index * breakpoints[d].length + (int) pos.get(d).longValue();
        }
        return index;
    }

    /**
     * Look the table up, interpolating linearly between breakpoints in every dimension. Beyond
     * the end breakpoints, the end segment's line continues.
     *
     * @param x The value of each independent variable.
     * @return The table's value there.
     */
    public double lookup(double... x) {
        int dims = breakpoints.length;
        int[] low = new int[dims];
        double[] frac = new double[dims];
        for (int d = 0; d < dims; d++) {
            double[] bp = breakpoints[d];
            if (bp.length > 1) {
                // Move on while x lies past the segment's far end, whichever way the breakpoints run.
                int i = 0;
                while (i < bp.length - 2 && (bp[0] <= bp[bp.length - 1] ? x[d] > bp[i + 1] : x[d] < bp[i + 1])) {
                    i++;
                }
                low[d] = i;
                frac[d] = (x[d] - bp[i]) / (bp[i + 1] - bp[i]);
            }
        }
        // Sum the values at the corners of the cell, each weighted by its nearness to x.
        double sum = 0;
        corners:
        for (int corner = 0; corner < (1 << dims); corner++) {
            double weight = 1;
            int index = 0;
            for (int d = 0; d < dims; d++) {
                int up = (corner >> d) & 1;
                if (up == 1 && breakpoints[d].length == 1) {
                    continue corners;
                }
                weight *= up == 1 ? frac[d] : 1 - frac[d];
                index = index * breakpoints[d].length + low[d] + up;
            }
            sum += weight * values[index];
        }
        return sum;
    }
}
