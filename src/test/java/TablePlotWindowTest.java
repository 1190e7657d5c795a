/*
 * Checks the curves that TablePlotWindow draws. There is one XY series for each combination of
 * breakpoints of all but the last dimension, keyed by those variables' values or by the table name
 * when there is one dimension. The x values are the breakpoints of the last dimension, which also
 * names the domain axis. A plot is opened through the main window's Plot handler, and other plots
 * are built directly on the event thread from tables read from the data files.
 */
import rentevan.js.tables.FTableList;

import java.util.List;

import javax.swing.JList;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Plotting tables: a curve for each combination of the breakpoints of all but the last dimension.
 */
class TablePlotWindowTest {

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
    }

    /**
     * The plot window's content pane is a ChartPanel whose dataset is an XYSeriesCollection; any
     * other layout makes these casts fail the test.
     */
    private static XYSeriesCollection curves(TablePlotWindow window) {
        ChartPanel panel = (ChartPanel) window.getContentPane();
        return (XYSeriesCollection) panel.getChart().getXYPlot().getDataset();
    }

    @Test
    void plotOfTwoDimensionalTableHasACurvePerMachNumber() throws Exception {
        MainWindow window = GuiTestSupport.windowFromDataFiles("mach.out");
        JList list = GuiTestSupport.find(window.getContentPane(), JList.class);
        GuiTestSupport.runOnEdt(() -> {
            list.setSelectedIndex(0);
            window.handlePlot(null);
        });
        TablePlotWindow plot = GuiTestSupport.showingWindows(TablePlotWindow.class).stream()
                .filter(w -> w.getTitle().equals("Plot of CN")).findFirst().get();
        XYSeriesCollection curves = curves(plot);
        // Three MACH breakpoints give three curves, each drawn over the three ALPHA breakpoints.
        assertEquals(3, curves.getSeriesCount());
        assertEquals(List.of("MACH = 2", "MACH = 4", "MACH = 6"),
                List.of(curves.getSeriesKey(0), curves.getSeriesKey(1), curves.getSeriesKey(2)));
        XYSeries mach4 = curves.getSeries(1);
        assertEquals(3, mach4.getItemCount());
        // The second point of the MACH 4 curve is ALPHA 5, whose value is 0.65.
        assertEquals(5.0, mach4.getX(1));
        assertEquals(0.65, mach4.getY(1));
        assertEquals(1.4, mach4.getY(2));
        ChartPanel panel = (ChartPanel) plot.getContentPane();
        assertEquals("ALPHA", panel.getChart().getXYPlot().getDomainAxis().getLabel());
        assertEquals("CN", panel.getChart().getXYPlot().getRangeAxis().getLabel());
    }

    @Test
    void curvesOfOneAndThreeDimensionalTablesAreNamedByTheirVariables() throws Exception {
        FTableList alpha = GuiTestSupport.read("alpha.out");
        XYSeriesCollection single = curves(GuiTestSupport.onEdt(() -> new TablePlotWindow("Plot of CN", alpha.get(0))));
        assertEquals(1, single.getSeriesCount());
        // A one-dimensional table has no outer variables, so its single curve takes the table's
        // name.
        assertEquals("CN", single.getSeriesKey(0));
        assertEquals(5, single.getSeries(0).getItemCount());

        FTableList tables = GuiTestSupport.read("beta3d.out");
        TablePlotWindow plot = GuiTestSupport.onEdt(() -> new TablePlotWindow("Plot of CN", tables.get(0)));
        XYSeriesCollection curves = curves(plot);
        // Two BETA and two MACH breakpoints give four curves, with BETA outer and MACH inner, so
        // curve 1 is BETA 0 with MACH 4 and curve 2 is BETA 5 with MACH 2.
        assertEquals(4, curves.getSeriesCount());
        assertEquals("BETA = 0, MACH = 4", curves.getSeriesKey(1));
        assertEquals("BETA = 5, MACH = 2", curves.getSeriesKey(2));
        // Curve 3 is BETA 5 with MACH 4, and its second point is the value at positions (1, 1, 1).
        assertEquals(0.655, curves.getSeries(3).getY(1).doubleValue(), 1e-12);
    }
}
