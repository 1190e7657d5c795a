package rentevan.js.util;

import java.util.NoSuchElementException;

import javolution.context.ObjectFactory;
import javolution.text.Text;

/**
 * Splits a text into tokens separated by delimiter characters; a run of delimiters separates like
 * one. Instances come from newInstance() and go back with recycle().
 */
public class TextTokenizer {

    //Recycles the tokenizers:
    private static final ObjectFactory<TextTokenizer> FACTORY = new ObjectFactory<TextTokenizer>() {
        @Override
        protected TextTokenizer create() {
            return new TextTokenizer();
        }
    };

    //The delimiter characters:
    private CharSequence delimiters = " ";

    //The text being split:
    private CharSequence text = "";

    //The position of the next character to be read:
    private int position = 0;

    private TextTokenizer() {
    }

    /**
     * @return A tokenizer, new or recycled.
     */
    public static TextTokenizer newInstance() {
        return FACTORY.object();
    }

    /**
     * Give a tokenizer back for reuse.
     *
     * @param tokenizer The tokenizer, which is not used afterwards.
     */
    public static void recycle(TextTokenizer tokenizer) {
        FACTORY.recycle(tokenizer);
    }

    /**
     * @param delimiters The characters that separate tokens.
     */
    public void setDelimiters(CharSequence delimiters) {
        this.delimiters = delimiters;
    }

    /**
     * Set the text to split, starting at its first token.
     *
     * @param text The text to split.
     */
    public void setText(CharSequence text) {
        this.text = text;
        this.position = 0;
    }

    /**
     * @return The number of tokens left.
     */
    public int countTokens() {
        int count = 0;
        int i = skipDelimiters(position);
        while (i < text.length()) {
            count++;
            i = skipDelimiters(skipToken(i));
        }
        return count;
    }

    /**
     * @return The next token.
     * @throws NoSuchElementException if there are no tokens left.
     */
    public Text nextToken() {
        int start = skipDelimiters(position);
        if (start >= text.length()) {
            throw new NoSuchElementException();
        }
        position = skipToken(start);
        return Text.valueOf(text.subSequence(start, position).toString());
    }

    private boolean isDelimiter(char c) {
        for (int i = 0; i < delimiters.length(); i++) {
            if (delimiters.charAt(i) == c) {
                return true;
            }
        }
        return false;
    }

    private int skipDelimiters(int i) {
        while (i < text.length() && isDelimiter(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private int skipToken(int i) {
        while (i < text.length() && !isDelimiter(text.charAt(i))) {
            i++;
        }
        return i;
    }
}
