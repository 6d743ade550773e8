/*
 * Turns text between '~' and '^' into gray runs for CommonMark: getDelimiterUse consumes one
 * character from each delimiter run, and process moves each node between the delimiters into its
 * own ColorSpan, which ColorNodeRenderer later colors.
 */
package app.markdown;

import android.graphics.Color;

import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

/**
 * A delimiter processor that shows the content between '~' and '^' in gray.
 */
public class GrayDelimiterProcessor implements DelimiterProcessor {

    @Override
    public char getOpeningCharacter() {
        return '~'; // Opening delimiter character
    }

    @Override
    public char getClosingCharacter() {
        return '^'; // Closing delimiter character
    }

    @Override
    public int getMinLength() {
        return 1; // Minimum delimiter length
    }

    @Override
    public void process(Text opener, Text closer, int delimiterUse) {
        Node current = opener.getNext();
        while (current != null && current != closer) {
            // next is saved before the move because once current becomes the ColorSpan's only
            // child, its getNext() no longer leads to the remaining siblings.
            Node next = current.getNext();

            ColorSpan colorSpan = new ColorSpan(Color.parseColor("#838A95"));

            current.insertBefore(colorSpan);
            current.unlink();

            colorSpan.appendChild(current);
            current = next;
        }
    }


    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // Returning 1 consumes one delimiter character from each side; 0 means no match.
        return (opener.length() >= 1 && closer.length() >= 1) ? 1 : 0;
    }
}
