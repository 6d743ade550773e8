package app.markdown;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import app.markdown.node.MarkdownNode;
import app.markdown.render.MarkdownVisitor;

public class ColorNodeRenderer implements MarkdownVisitor.NodeRenderer {

    @Override
    public void render(MarkdownVisitor visitor, MarkdownNode node) {
        renderColorSpan(visitor, (ColorSpan) node);
    }

    public void renderColorSpan(MarkdownVisitor html, ColorSpan colorSpan) {
        // Record the length before rendering the children, so the span covers exactly their text.
        // Exclusive bounds keep it from spreading to text added at its edges.
        int start = html.length();
        html.visitChildren(colorSpan);
        html.builder().setSpan(new ForegroundColorSpan(colorSpan.getColor()), start, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
