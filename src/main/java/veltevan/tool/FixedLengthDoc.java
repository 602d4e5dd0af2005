package veltevan.tool;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that holds at most maxLength characters. An insert that would pass the
 * limit is dropped whole.
 */
public class FixedLengthDoc extends PlainDocument {
    private int maxLength;

    public FixedLengthDoc(int maxLength) {
        this.maxLength = maxLength;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;
        if (getLength() + str.length() > maxLength)
            return;
        super.insertString(offs, str, a);
    }
}
