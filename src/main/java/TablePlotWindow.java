/*
 * Plots a table as line curves against its last independent variable, one curve for each
 * combination of the other variables' breakpoints. A curve number is split into breakpoint indexes
 * from the next-to-last dimension back, so the first dimension varies slowest, as in the table's
 * row-major order. The list pos is shared by every curve: its leading slots pick the curve and its
 * last slot is rewritten for each point before getValue reads it.
 */
import rentevan.js.tables.Float64Table;
import rentevan.swing.AppUtilities;
import rentevan.swing.MDIApplication;
import rentevan.util.GeneralFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jscience.mathematics.number.Integer64;

/**
 * Frame that plots a Float64Table against its last independent variable, with a curve for each
 * combination of the other variables' breakpoints.
 */
public class TablePlotWindow extends JFrame {

    //Logger:
    private static final Logger LOGGER = Logger.getLogger(TablePlotWindow.class.getName());

    /**
     * Creates a new plot window for the specified table.
     *
     * @param title The window's and the plot's title.
     * @param table The table to plot.
     */
    public TablePlotWindow(String title, final Float64Table table) throws NoSuchMethodException {
        super(title);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        ImageIcon icon = AppUtilities.getResourceIcon(
                MDIApplication.getInstance().getResourceBundle().getString("applicationIconResName"),
                LOGGER);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        NumberFormat nf = new GeneralFormat();
        int last = table.getDimensions() - 1;
        int numX = table.getNumBreakpoints(last);
        // Holds one breakpoint index per dimension, as Integer64 because getValue takes a
        // List<Integer64>.
        List<Integer64> pos = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            pos.add(Integer64.ZERO);
        }

        //One curve for each combination of the other dimensions' breakpoints, the first slowest:
        XYSeriesCollection dataset = new XYSeriesCollection();
        // size() / numX is the product of the other dimensions' breakpoint counts: with counts 2,
        // 3 and 4 there are 24 values and 6 curves.
        for (int curve = 0; curve < table.size() / numX; curve++) {
            int rest = curve;
            // Mixed-radix split: with counts 2 and 3 before the last, curve 5 gives 5 % 3 = 2 for
            // dimension 1, then rest 1, and 1 % 2 = 1 for dimension 0.
            for (int d = last - 1; d >= 0; d--) {
                pos.set(d, Integer64.valueOf(rest % table.getNumBreakpoints(d)));
                rest /= table.getNumBreakpoints(d);
            }
            StringBuilder key = new StringBuilder();
            for (int d = 0; d < last; d++) {
                if (d > 0) {
                    key.append(", ");
                }
                double bp = table.getBreakpoint(d, (int) pos.get(d).longValue());
                key.append(table.getIndepName(d)).append(" = ").append(nf.format(bp));
            }
            // A 1-D table has an empty key, so its name labels the single curve; no sorting and
            // duplicate x values allowed keep the breakpoints in table order.
            XYSeries series = new XYSeries(last == 0 ? table.getName() : key.toString(), false, true);
            for (int i = 0; i < numX; i++) {
                pos.set(last, Integer64.valueOf(i));
                series.add(table.getBreakpoint(last, i), table.getValue(pos));
            }
            dataset.addSeries(series);
        }

        JFreeChart chart = ChartFactory.createXYLineChart(title, table.getIndepName(last), table.getName(),
                dataset, PlotOrientation.VERTICAL, true, true, false);
        setContentPane(new ChartPanel(chart));

        pack();
        AppUtilities.positionWindow(this, getWidth(), getHeight());
    }
}
