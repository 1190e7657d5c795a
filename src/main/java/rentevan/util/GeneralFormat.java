package rentevan.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A general purpose number format: plain decimals for ordinary magnitudes, the exponent form
 * (e.g. "1.5E-7") for very large or very small ones, up to ten significant digits and no needless
 * trailing zeros. Parsing reads back what is written and fails on text that is no number.
 */
public class GeneralFormat extends NumberFormat {

    //Significant digits written:
    private static final MathContext PRECISION = new MathContext(10);

    //Decimal exponents written in plain form:
    private static final int MIN_PLAIN_EXP = -4;
    private static final int MAX_PLAIN_EXP = 7;

    //A decimal number, optionally with an exponent:
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return toAppendTo.append(number);
        }
        if (number == 0) {
            return toAppendTo.append('0');
        }
        BigDecimal value = new BigDecimal(number).round(PRECISION).stripTrailingZeros();
        int exponent = value.precision() - value.scale() - 1;
        if (exponent < MIN_PLAIN_EXP || exponent > MAX_PLAIN_EXP) {
            return toAppendTo.append(value.movePointLeft(exponent).toPlainString()).append('E').append(exponent);
        }
        return toAppendTo.append(value.toPlainString());
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) number, toAppendTo, pos);
    }

    /**
     * Parse the whole of the text after the given position as a number.
     *
     * @return The number as a Double, or null (with the error index set) if the text is no number.
     */
    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        int start = parsePosition.getIndex();
        String text = source.substring(start).trim();
        Matcher matcher = NUMBER.matcher(text);
        if (!matcher.matches()) {
            parsePosition.setErrorIndex(start);
            return null;
        }
        parsePosition.setIndex(source.length());
        return Double.valueOf(text);
    }
}
