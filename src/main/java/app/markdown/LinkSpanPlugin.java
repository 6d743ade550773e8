/*
 * Registers its own visitor for link nodes. The visitor wraps each link's rendered children in a
 * LinkClickSpan that carries the destination, a color and a text size, and hands it this plugin so
 * the span can reach the shared MarkdownHelper.
 */
package app.markdown;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;

import org.commonmark.node.Link;

public class LinkSpanPlugin extends AbstractMarkwonPlugin {
    /**
     * Shared with every LinkClickSpan this plugin creates, which reach context and chat data
     * through it.
     */
    public final MarkdownHelper markdownHelper;

    public LinkSpanPlugin(MarkdownHelper markdownHelper) {
        this.markdownHelper = markdownHelper;
    }

    // 为链接节点设置颜色、字号和点击事件
    @Override
    public void configureVisitor(MarkwonVisitor.Builder builder) {
        builder.on(
                Link.class,
                (visitor, node) -> {
                    // Captured before visitor.visitChildren(node), so the span set from start covers
                    // everything that call appends.
                    int start = visitor.length();
                    String dest = node.getDestination();
                    int textColor = Color.BLACK;
                    float textSize = 0;
                    // Both branches use 16sp; only the color differs, black for "number_" links
                    // and #2454FF for the rest.
                    if (dest.startsWith("number_")) {
                        textColor = Color.BLACK;
                        // Converts 16sp to pixels with the display's scaled density, so a scaled
                        // density of 2 gives 32 pixels.
                        textSize = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                16,
                                getContext().getResources()
                                        .getDisplayMetrics()
                        );
                    } else {
                        textColor = Color.parseColor("#2454FF");
                        textSize = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                16,
                                getContext().getResources()
                                        .getDisplayMetrics()
                        );
                    }
                    visitor.visitChildren(node);
                    // Covers exactly the children rendered since start, so the span matches the
                    // link text.
                    visitor.setSpans(
                            start,
                            new LinkClickSpan(
                                    LinkSpanPlugin.this,
                                    dest,
                                    textColor,
                                    textSize
                            )
                    );
                }
        );
    }

    private Context getContext() {
        return MarkdownHelper.getContext(markdownHelper);
    }
}
