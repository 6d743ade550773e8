/*
 * Renders ColorSpan nodes for Markwon by visiting the node's children, then coloring exactly the
 * text they appended.
 */
package app.markdown;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import io.noties.markwon.MarkwonVisitor;

import org.commonmark.node.Node;

public class ColorNodeRenderer implements MarkwonVisitor.NodeVisitor<Node> {

    @Override
    public void visit(MarkwonVisitor visitor, Node node) {
        renderColorSpan(visitor, (ColorSpan) node);
    }

    public void renderColorSpan(MarkwonVisitor html, ColorSpan colorSpan) {
        // The length recorded before visiting marks where the child text starts; exclusive flags
        // keep text inserted at either edge uncolored.
        int start = html.length();
        html.visitChildren(colorSpan);
        html.builder().setSpan(new ForegroundColorSpan(colorSpan.getColor()), start, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
