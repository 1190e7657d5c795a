import rentevan.js.tables.Float64Table;
import rentevan.swing.AppUtilities;
import rentevan.swing.DecimalField;
import rentevan.swing.MDIApplication;
import rentevan.util.GeneralFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Frame that looks a Float64Table up: a field for each independent variable, and a button that
 * shows the table's value there, interpolated between the breakpoints.
 */
public class LookupWindow extends JFrame {

    //Logger:
    private static final Logger LOGGER = Logger.getLogger(LookupWindow.class.getName());

    //The numberFormat for inputs and results:
    private final NumberFormat nf = new GeneralFormat();

    //The table being looked up:
    private final Float64Table table;

    //A field for each independent variable:
    private final DecimalField[] fields;

    //Shows the result of the last lookup:
    private final JLabel resultLabel = new JLabel(" ");

    /**
     * Creates a new lookup window for the specified table.
     *
     * @param table The table to look up.
     */
    public LookupWindow(final Float64Table table) throws NoSuchMethodException {
        super(table.toString());
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        ResourceBundle rb = MDIApplication.getInstance().getResourceBundle();

        ImageIcon icon = AppUtilities.getResourceIcon(rb.getString("applicationIconResName"), LOGGER);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        this.table = table;

        //A label and a field for each independent variable:
        int nvectors = table.getDimensions();
        fields = new DecimalField[nvectors];
        JPanel inputPane = new JPanel(new GridLayout(nvectors, 2, 10, 5));
        inputPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        for (int i = 0; i < nvectors; i++) {
            fields[i] = new DecimalField(8, nf);
            inputPane.add(new JLabel(table.getIndepName(i)));
            inputPane.add(fields[i]);
        }

        //The button and the result line:
        JButton lookupBtn = new JButton(rb.getString("lookupBtnText"));
        lookupBtn.addActionListener(AppUtilities.getActionListenerForMethod(this, "handleLookup"));
        JPanel resultPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        resultPane.add(lookupBtn);
        resultPane.add(resultLabel);

        getContentPane().add(inputPane, BorderLayout.CENTER);
        getContentPane().add(resultPane, BorderLayout.SOUTH);

        pack();
        AppUtilities.positionWindow(this, Math.max(getWidth(), 300), getHeight());
    }

    /**
     * Show the table's value at the values entered.
     *
     * @param event The ActionEvent that we need to respond to.
     */
    public void handleLookup(ActionEvent event) {
        double[] x = new double[fields.length];
        for (int i = 0; i < fields.length; i++) {
            x[i] = fields[i].getValue();
            if (Double.isNaN(x[i])) {
                resultLabel.setText(" ");
                ResourceBundle bundle = MDIApplication.getInstance().getResourceBundle();
                JOptionPane.showMessageDialog(this, bundle.getString("illegalInputMsg"),
                        bundle.getString("parseErrorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        resultLabel.setText(table.getName() + " = " + nf.format(table.lookup(x)));
    }
}
