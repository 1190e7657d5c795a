/*
 * Checks the multilinear lookup of Float64Table and the lookup window. Tables of one, two and
 * three dimensions are built from linear, bilinear and trilinear functions, whose exact values the
 * lookup must reproduce at and between breakpoints and past both ends. The window test opens
 * lookup windows on two tables of mach.out from the main window. It then checks the labels, the
 * computed result, and the dialog and cleared result that follow bad input.
 */
import rentevan.js.tables.Float64Table;
import rentevan.swing.DecimalField;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.jscience.mathematics.vector.Float64Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tables' multilinear lookup, and the lookup window.
 */
class LookupWindowTest {

    @BeforeAll
    static void start() throws Exception {
        GuiTestSupport.startApp();
    }

    private static Float64Vector vector(double... values) {
        return Float64Vector.valueOf(values);
    }

    //f = 1 + 2x + 3y + xy is bilinear, so interpolation and extrapolation reproduce it exactly.
    private static double f(double x, double y) {
        return 1 + 2 * x + 3 * y + x * y;
    }

    @Test
    void lookupInterpolatesBetweenAndExtrapolatesBeyondBreakpoints() {
        Float64Table cn = Float64Table.valueOf("CN", "ALPHA", vector(0, 5, 10), vector(0.1, 0.3, 0.7));
        assertEquals(0.3, cn.lookup(5), 1e-12);
        // 7.5 lies halfway from 5 to 10, giving 0.3 + 0.5 * 0.4 = 0.5; 12 follows the last
        // segment's slope of 0.08 to 0.86, and -5 follows the first segment's slope of 0.04 down
        // to -0.1.
        assertEquals(0.5, cn.lookup(7.5), 1e-12);
        assertEquals(0.86, cn.lookup(12), 1e-12);
        assertEquals(-0.1, cn.lookup(-5), 1e-12);
        // The same table with its breakpoints falling gives the same values.
        Float64Table falling = Float64Table.valueOf("CN", "ALPHA", vector(10, 5, 0), vector(0.7, 0.3, 0.1));
        // With falling breakpoints, 2.5 still falls between 0 and 5, giving 0.1 + 0.5 * 0.2 = 0.2.
        assertEquals(0.2, falling.lookup(2.5), 1e-12);
        assertEquals(-0.1, falling.lookup(-5), 1e-12);

        double[] x = {0, 1, 3};
        double[] y = {-1, 2};
        // Values are given as one vector per X breakpoint, each holding the values over Y, so the
        // first listed variable is the outer index.
        Float64Table t2 = Float64Table.valueOf("F", List.of("X", "Y"), vector(x), vector(y), List.of(
                vector(f(0, -1), f(0, 2)), vector(f(1, -1), f(1, 2)), vector(f(3, -1), f(3, 2))));
        // The points are a breakpoint pair, interior points, and points beyond the top and the
        // bottom of both ranges.
        for (double[] p : new double[][]{{1, 2}, {0.5, 0}, {2.5, 1.5}, {4, 3}, {-1, -2}}) {
            assertEquals(f(p[0], p[1]), t2.lookup(p), 1e-12);
        }

        // g = f(x, y) * (1 + z) is trilinear.
        Float64Table t3 = Float64Table.valueOf("G", List.of("Z", "X", "Y"), vector(0, 2), vector(x), vector(y),
                List.of(List.of(vector(f(0, -1), f(0, 2)), vector(f(1, -1), f(1, 2)), vector(f(3, -1), f(3, 2))),
                        List.of(vector(3 * f(0, -1), 3 * f(0, 2)), vector(3 * f(1, -1), 3 * f(1, 2)),
                                vector(3 * f(3, -1), 3 * f(3, 2)))));
        // Z = 2 gives the factor 1 + 2 = 3 at the top breakpoints of every dimension.
        assertEquals(3 * f(3, 2), t3.lookup(2, 3, 2), 1e-12);
        // Z = 0.5 lies between the Z breakpoints 0 and 2, so the factor is 1.5, and X = 2, Y = 0
        // are interior.
        assertEquals(1.5 * f(2, 0), t3.lookup(0.5, 2, 0), 1e-12);
        // Z = 3, X = -1 and Y = 3 all lie outside their breakpoints, so all three dimensions
        // extrapolate, with the factor 1 + 3 = 4.
        assertEquals(4 * f(-1, 3), t3.lookup(3, -1, 3), 1e-12);
    }

    @Test
    void lookupWindowShowsTheValueAndRefusesBadInput() throws Exception {
        MainWindow window = GuiTestSupport.windowFromDataFiles("mach.out");
        JList list = GuiTestSupport.find(window.getContentPane(), JList.class);
        GuiTestSupport.runOnEdt(() -> {
            list.setSelectedIndices(new int[]{0, 1});
            // With two tables selected, Lookup opens one window for each, titled by the table name
            // and its independent variables.
            window.handleLookup(null);
        });
        List<LookupWindow> lookups = GuiTestSupport.showingWindows(LookupWindow.class);
        LookupWindow lookup = lookups.stream().filter(w -> w.getTitle().equals("CN(MACH, ALPHA)")).findFirst().get();
        assertTrue(lookups.stream().anyMatch(w -> w.getTitle().equals("CA(MACH, ALPHA)")));

        List<DecimalField> fields = GuiTestSupport.findAll(lookup.getContentPane(), DecimalField.class);
        List<JLabel> labels = GuiTestSupport.findAll(lookup.getContentPane(), JLabel.class);
        JButton button = GuiTestSupport.find(lookup.getContentPane(), JButton.class);
        // The first two labels name the fields in dimension order, and the third shows the result.
        assertEquals(List.of("MACH", "ALPHA"), List.of(labels.get(0).getText(), labels.get(1).getText()));
        JLabel result = labels.get(2);

        // CN is 0.2, 0.45 at MACH 2 and 0.4, 0.65 at MACH 4, for ALPHA 0 and 5.
        GuiTestSupport.runOnEdt(() -> {
            // MACH 3 is midway between 2 and 4, and ALPHA 2.5 is midway between 0 and 5, giving
            // 0.325 and 0.525, whose mean is 0.425.
            fields.get(0).setText("3");
            fields.get(1).setText("2.5");
            button.doClick();
        });
        assertEquals("CN = 0.425", result.getText());

        GuiTestSupport.runOnEdt(() -> fields.get(1).setText("x"));
        // A field that is not a number makes the button show a modal dialog, so the click has to
        // go through answerDialog, which dismisses it.
        assertEquals("Please enter a number.", GuiTestSupport.answerDialog(button::doClick, JOptionPane.OK_OPTION));
        // After the refused input the result label holds a single space instead of the previous
        // value.
        assertEquals(" ", result.getText());
    }
}
