/*
 * Custom CommonMark node carrying an ARGB color for the text of its children.
 */
package app.markdown;

import org.commonmark.node.CustomNode;

public class ColorSpan extends CustomNode {
    public final int color;

    public ColorSpan(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
