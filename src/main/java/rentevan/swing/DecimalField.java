package rentevan.swing;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * A text field for entering a decimal number in a given format.
 */
public class DecimalField extends JTextField {

    //The format used to read the text:
    private final NumberFormat format;

    /**
     * Create a decimal number field.
     *
     * @param columns The number of columns of the field.
     * @param format The format used to read the field's text.
     */
    public DecimalField(int columns, NumberFormat format) {
        super(columns);
        this.format = format;
    }

    /**
     * @return The field's text read with its format, or NaN when the text is no number.
     */
    public double getValue() {
        try {
            return format.parse(getText().trim()).doubleValue();
        } catch (ParseException e) {
            return Double.NaN;
        }
    }
}
