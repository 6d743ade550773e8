/*
 * Renders markdown into TextViews through Markwon renderers that are built once per dark or light
 * mode and kept in a static cache. buildMarkwon assembles the plugin chain: heading and code
 * styling, Glide images, LaTeX, HTML, linkify, link click handling and syntax highlighting.
 * getMarkwon picks the renderer for the current mode on every call. setMarkdownText handles text
 * that grows between calls by remembering the last rendered text, then either renders only what
 * changed or re-renders it all. The link spans read chatData and context through the static
 * accessors at the bottom.
 */
package app.markdown;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.Prop;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.ext.latex.JLatexMathTheme;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.glide.GlideImagesPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;
import io.noties.markwon.linkify.LinkifyPlugin;
import io.noties.markwon.recycler.MarkwonAdapter;
import io.noties.markwon.recycler.table.TableEntryPlugin;
import io.noties.markwon.syntax.Prism4jThemeDefault;
import io.noties.markwon.syntax.SyntaxHighlightPlugin;
import io.noties.prism4j.Prism4j;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.torrator.qingyan.R;
import com.torrator.qingyan.home.ChatDataUtil;

import org.commonmark.node.Code;
import org.commonmark.node.Heading;
import org.commonmark.node.Link;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.chat.util.ChatTextUtils;
import app.style.RoundedCornerStyle;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;


public class MarkdownHelper {
    /**
     * Lazily set by getInstance; the constructor stays public, so other instances can exist
     * alongside it.
     */
    public static MarkdownHelper instance;
    /**
     * Static and keyed only by mode. Whichever instance builds a renderer first supplies the
     * context and LinkSpanPlugin captured in it, and later instances reuse that renderer.
     */
    public static final Map<Boolean, Markwon> markwonCache = new HashMap<>(2);
    /**
     * Last text passed through setMarkdownText after normalization; null until the first non-empty
     * call.
     */
    public String lastText;
    public ChatDataUtil chatData;
    public Context context;

    public MarkdownHelper(Context context) {
        this.context = context;
        // Builds the renderer for the current mode up front so the first render does not pay for
        // it.
        initMarkwon();
    }

    /**
     * Synchronized so concurrent first calls create one instance, built with the context from
     * AppContext.
     */
    public static synchronized MarkdownHelper getInstance() {
        if (instance == null) {
            instance = new MarkdownHelper(AppContext.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Tunes the LaTeX plugin: inline formulas are enabled and given a negative padding of 7dp,
     * converted to pixels, in the second padding slot; block alignment is set to 1.
     */
    public static void configureMarkwon(JLatexMathPlugin.Builder builder) {
        builder.theme().blockHorizontalAlignment(1);
        builder.inlinesEnabled(true);
        builder.theme().inlinePadding(
                JLatexMathTheme.Padding.of(
                        0,
                        ScreenUtils.dp2px(AppContext.getInstance().getContext(), -7f),
                        0,
                        0
                )
        );
    }

    public static void onCopy(String clickedLink, Context context) {
        showCopyResult(clickedLink, context);
    }

    /**
     * Only a web URL gets the browser hint toast; empty data and all other text get the plain
     * success toast.
     */
    public static void showCopyResult(String data, Context context) {
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showToastOnMain(context, "复制成功");
        } else if (ChatTextUtils.isWebUrl(data)) {
            ToastUtils.showToastOnMain(context, "链接已复制，去浏览器粘贴查看");
        } else {
            ToastUtils.showToastOnMain(context, "复制成功");
        }

    }

    /**
     * Requires lastText non-null and text starting with it, which setMarkdownText checks first. If
     * the new suffix contains the delimiter, the old text and the suffix are rendered as two
     * separate documents and joined: lastText "a" and text "a$$x$$" give render("a") +
     * render("$$x$$"). Otherwise the raw suffix is appended unformatted, and an empty suffix
     * changes nothing.
     */
    public final void renderWithDelimiter(TextView textView, String text, String delimiter) {
        if (
                !TextUtils.isEmpty(text.substring(lastText.length())) &&
                        text.substring(lastText.length()).contains(delimiter)
        ) {
            SpannableStringBuilder sb = new SpannableStringBuilder(getMarkwon().toMarkdown(lastText));
            String incoming = text.substring(lastText.length());
            sb.append(getMarkwon().toMarkdown(incoming));
            textView.setText(sb, TextView.BufferType.SPANNABLE);
        } else if (!TextUtils.isEmpty(text.substring(lastText.length()))) {
            textView.append(text.substring(lastText.length()));
        }
    }

    /**
     * Returns true when rendering changes the text, meaning markdown syntax affected the output:
     * "**a**" renders as "a", so the result is true.
     */
    public boolean isPlainTextEqual(String markdown) {
        Node node = getMarkwon().parse(markdown);
        String plainText = getMarkwon().render(node).toString();
        return !markdown.contentEquals(plainText);
    }

    public Markwon getMarkwon() {
        // Mode is checked on every call, so a night-mode switch picks up the other cached
        // renderer, building it on first use.
        boolean isDark = isDarkMode();
        Markwon markwon = markwonCache.get(isDark);
        if (markwon == null) {
            markwon = buildMarkwon();
            markwonCache.put(isDark, markwon);
        }
        return markwon;
    }

    public final void initMarkwon() {
        getMarkwon();
    }

    public final boolean isDarkMode() {
        return DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext());
    }


    public final Markwon buildMarkwon() {
        // This context is captured by every span, image loader and plugin built below.
        Context context = this.context;
        return Markwon.builder(context)
                .usePlugin(new RoundedCornerStyle())
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
                        super.configureSpansFactory(builder);
                        // appendFactory keeps any existing heading spans and adds a HeadingSpan
                        // alongside them.
                        builder.appendFactory(
                                Heading.class, (configuration, props) -> this.createSpan(configuration, props)
                        );
                    }


                    private Object createSpan(MarkwonConfiguration configuration, RenderProps props) {
                        // The level comes from the HEADING_LEVEL prop, for example 2 for "##
                        // Title"; -1 is the fallback when the prop is absent.
                        Integer value = props.get(CoreProps.HEADING_LEVEL, -1);
                        if (value != null) {
                            return new HeadingSpan(context, value);
                        }
                        return null;
                    }
                })
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureTheme(MarkwonTheme.Builder builder) {
                        super.configureTheme(builder);
                        // Fixed code block colors, applied in both dark and light mode.
                        builder.codeBlockBackgroundColor(Color.parseColor("#F8FAFD"));
                        builder.codeBlockTextColor(Color.parseColor("#1A2029"));
                    }
                })
                .usePlugin(new AbstractMarkwonPlugin() {
                    private static Object createNoOpSpan(MarkwonConfiguration configuration, RenderProps props) {
                        return new NoOpMetricSpan();
                    }

                    @Override
                    public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
                        // Appended, so inline code keeps its default spans and also gets a
                        // NoOpMetricSpan.
                        builder.appendFactory(
                                Code.class,
                                (configuration, props) -> createNoOpSpan(configuration, props)
                        );
                    }

                })
                .usePlugin(MarkwonInlineParserPlugin.create())
                .usePlugin(ImagesPlugin.create())
                .usePlugin(TableEntryPlugin.create(DefaultTextStyle.createDefault(context)))
                .usePlugin(JLatexMathPlugin.create(
                                ScreenUtils.dp2px(AppContext.getInstance().getContext(), 16f),
                                builder -> configureMarkwon(builder)
                        )
                )
                .usePlugin(
                        GlideImagesPlugin.create(
                                new GlideImagesPlugin.GlideStore() {
                                    @Override
                                    public void cancel(Target<?> target) {
                                        // Clears the Glide request for a target Markwon no longer
                                        // needs.
                                        Glide.with(context).clear(target);
                                    }

                                    @Override
                                    public RequestBuilder load(AsyncDrawable imageItem) {
                                        // The image is requested 600 pixels wide while
                                        // SIZE_ORIGINAL keeps the source height, with the
                                        // placeholder shown until it loads.
                                        int minWidth = 600;
                                        RequestBuilder<?> builder = Glide
                                                .with(context)
                                                .load(imageItem.getDestination())
                                                .placeholder(R.drawable.shape_news_bg);
                                        return builder.override(minWidth, Target.SIZE_ORIGINAL);
                                    }
                                }
                        )
                )
                .usePlugin(
                        LinkifyPlugin.create()
                )
                .usePlugin(HtmlPlugin.create())
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureParser(Parser.Builder builder) {
                        builder.customDelimiterProcessor(new GrayDelimiterProcessor());
                    }

                    @Override
                    public void configureVisitor(MarkwonVisitor.Builder builder) {
                        builder.on(ColorSpan.class, new ColorNodeRenderer());
                    }
                })
                //这里只处理copy,相应的pressed逻辑在LinkSpanPlugin类中
                .usePlugin(
                        new AbstractMarkwonPlugin() {
                            @Override
                            public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
                                // Adds a copy-on-tap span only to links whose destination is a web
                                // URL; other links get an empty array and so no extra span from
                                // this factory.
                                builder.appendFactory(
                                        Link.class,
                                        new SpanFactory() {
                                            @Override
                                            public Object[] getSpans(
                                                    MarkwonConfiguration configuration,
                                                    RenderProps props
                                            ) {
                                                //这里只处理copy,相应的pressed逻辑在LinkSpanPlugin类中
                                                String clicktext = ((String) props.get(Prop.of("link-destination")));
                                                if (!ChatTextUtils.isWebUrl(clicktext)) {
                                                    return new Object[]{};
                                                } else {
                                                    return new Object[]{
                                                            new ClickableSpan() {
                                                                @Override
                                                                public void onClick(@NonNull View widget) {
                                                                    // Copies the visible link text taken from the span
                                                                    // bounds, unlike LinkClickSpan, which copies the
                                                                    // destination.
                                                                    TextView tv = ((TextView) widget);
                                                                    Spanned s = (Spanned) tv.getText();
                                                                    int start = s.getSpanStart(this);
                                                                    int end = s.getSpanEnd(this);
                                                                    String clickedLink = s.subSequence(start, end).toString();
                                                                    ClipboardUtils.copyToClipboard(context, clickedLink);
                                                                    onCopy(clickedLink, context);
                                                                }

                                                                @Override
                                                                public void updateDrawState(@NonNull TextPaint ds) {
                                                                    // super applies the link color and underline, and
                                                                    // the underline is then turned off.
                                                                    super.updateDrawState(ds);
                                                                    ds.setUnderlineText(false);
                                                                }
                                                            }
                                                    };
                                                }

                                            }
                                        }
                                );
                            }
                        }
                )
                .usePlugin(new LinkSpanPlugin(MarkdownHelper.this))
                 // 集成code highlight
                 .usePlugin(SyntaxHighlightPlugin.create(new Prism4j(new LanguageHighlighterFactory()),
                         Prism4jThemeDefault.create(Color.parseColor(isDarkMode() ? "#00FFFFFF" : "#FFFFFF"))))
                .build();
    }

    public void applyTo(MarkwonAdapter adapter, String message) {
        // Passes the renderer for the current mode to the adapter.
        adapter.setMarkdown(getMarkwon(), message);
    }

    public void setMarkdownText(
            @NonNull TextView textView, @NonNull String text, boolean useDelimiter,
            ChatDataUtil chatData
    ) {
        // Stores chatData so LinkClickSpan can read it when a link is later tapped.
        this.chatData = chatData;
        // Empty or null text is ignored entirely: the view and lastText stay unchanged.
        if (!TextUtils.isEmpty(text)) {
            // Math delimiters are normalized for text longer than 150 characters or when
            // useDelimiter is set; a 120-character text with useDelimiter false is left as is.
            if (text.length() > 150 || useDelimiter) {
                text = ChatTextUtils.normalizeMathDelimiters(text);
            }
            Logger2.log(
                    "MarkdownHelper",
                    "setMarkdownText: " + text
            );
            // 让文本可以滑动并且使其中的超链接也可点击
            textView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
            // With useDelimiter the full text is rendered here, and the branches below may render
            // or append again over it.
            if (useDelimiter) {
                getMarkwon().setMarkdown(textView, text);
            }
            // 如果出现公式符号,进行全局渲染
            if (!TextUtils.isEmpty(lastText) && text.startsWith(lastText)
                    && text.contains("$$")
            ) {
                renderWithDelimiter(textView, text, "$$");
            } else if (!TextUtils.isEmpty(lastText) && text.startsWith(lastText)) {
                // 如果是相同文字,直接append
                if (TextUtils.isEmpty(lastText)
                        && (text.startsWith(lastText)
                        || !isPlainTextEqual(text.substring(lastText.length())))) {
                    textView.append(text.substring(lastText.length()));
                } else {
                    getMarkwon().setMarkdown(textView, text);
                }
                // 不相同文字,重新渲染整个内容
            } else {
                // Text that does not extend lastText, such as a new message or the first call, is
                // rendered from scratch.
                getMarkwon().setMarkdown(textView, text);
            }
            // Stores the normalized text, so the next call's prefix check compares normalized
            // forms.
            this.lastText = text;
        }

    }

    /**
     * A full render that leaves lastText and chatData untouched, so it does not affect the
     * incremental path.
     */
    public void renderText(@NonNull TextView textView, @NonNull String text) {
        getMarkwon().setMarkdown(textView, text);
    }

    /**
     * Static accessors used by LinkClickSpan and LinkSpanPlugin to reach this helper's chat data
     * and context.
     */
    public static ChatDataUtil getChatData(MarkdownHelper helper) {
        return helper.chatData;
    }

    public static Context getContext(MarkdownHelper helper) {
        return helper.context;
    }
}
