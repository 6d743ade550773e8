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

import aq.p_2;
import aq.r_2;
import aq.t_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.torrator.qingyan.R;
import com.torrator.qingyan.home.ChatDataUtil;

import et.q_2;
import et.u_2;

import util.AppContext;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.chat.util.ChatTextUtils;
import app.style.RoundedCornerStyle;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

import lo.i_2;
import lo.k_2;

import zq.h_2;

/**
 * Renders markdown into TextViews. It caches one renderer per light or dark mode and keeps the
 * last rendered text, so streamed updates can append instead of rendering everything again.
 */
public class MarkdownHelper {
    public static MarkdownHelper instance;
    /**
     * Static and keyed by the night-mode flag, so it holds at most two renderers shared by every
     * helper. Each renderer is built once, with the context of the first helper that asks for that
     * mode.
     */
    public static final Map<Boolean, aq.e_2> markwonCache = new HashMap<>(2);
    public String lastText;
    public ChatDataUtil chatData;
    public Context context;

    public MarkdownHelper(Context context) {
        this.context = context;
        initMarkwon();
    }

    /**
     * Created lazily on the first call, using the application-wide context.
     */
    public static synchronized MarkdownHelper getInstance() {
        if (instance == null) {
            instance = new MarkdownHelper(AppContext.getInstance().getContext());
        }
        return instance;
    }

    /**
     * The only offset passed here is -7dp in the second position, converted to pixels for the
     * current screen.
     */
    public static void configureMarkwon(i_2.c_2 builder) {
        builder.i().o(1);
        builder.h(true);
        builder.i().q(
                k_2.d_2.a(
                        0,
                        ScreenUtils.dp(AppContext.getInstance().getContext(), -7f),
                        0,
                        0
                )
        );
    }

    public static void onCopy(String clickedLink, Context context) {
        showCopyResult(clickedLink, context);
    }

    /**
     * A web URL gets a hint to paste it into a browser. Empty data and any other text get the
     * plain success toast.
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
     * Precondition: lastText is non-null and text starts with it, otherwise substring throws. When
     * the new suffix contains the delimiter, the old text and the suffix are each rendered as
     * markdown and then joined, so nothing is parsed across the boundary. Otherwise the suffix is
     * appended as raw text. Example: lastText "a" and text "a$$x$$" render "a" and "$$x$$"
     * separately.
     */
    public final void renderWithDelimiter(TextView textView, String text, String delimiter) {
        if (
                !TextUtils.isEmpty(text.substring(lastText.length())) &&
                        text.substring(lastText.length()).contains(delimiter)
        ) {
            SpannableStringBuilder sb = new SpannableStringBuilder(getMarkwon().g(lastText));
            String incoming = text.substring(lastText.length());
            sb.append(getMarkwon().g(incoming));
            textView.setText(sb, TextView.BufferType.SPANNABLE);
        } else if (!TextUtils.isEmpty(text.substring(lastText.length()))) {
            textView.append(text.substring(lastText.length()));
        }
    }

    /**
     * Returns true when the parsed plain text differs from the input. Returns false when rendering
     * would leave the text unchanged.
     */
    public boolean isPlainTextEqual(String markdown) {
        u_2 node = getMarkwon().c(markdown);
        String plainText = getMarkwon().d(node);
        return !markdown.contentEquals(plainText);
    }

    /**
     * The mode is checked on every call, so a night-mode switch picks up, or builds, the renderer
     * for the new mode.
     */
    public aq.e_2 getMarkwon() {
        boolean isDark = isDarkMode();
        aq.e_2 markwon = markwonCache.get(isDark);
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


    /**
     * Mode-dependent values, such as the code highlight background, are fixed here at build time.
     * This is why renderers are cached per mode.
     */
    public final aq.e_2 buildMarkwon() {
        Context context = this.context;
        return aq.e_2.a(context)
                .a(new RoundedCornerStyle())
                .a(new aq.a_2() {
                    @Override
                    public void b(aq.k_2.a_2 builder) {
                        super.b(builder);
                        builder.a(
                                et.l_2.class, (renderer, props) -> this.createSpan(renderer, props)
                        );
                    }


                    private Object createSpan(aq.g_2 renderer, r_2 p) {
                        // Heading level read from props, with -1 passed as the default.
                        Integer value = (Integer) p.b(bq.b_2.d, -1);
                        if (value != null) {
                            return new HeadingSpan(context, value);
                        }
                        return null;
                    }
                })
                .a(new aq.a_2() {
                    @Override
                    public void h(bq.c_2.a_2 builder) {
                        super.h(builder);
                        // Fixed colors, the same in light and dark mode.
                        builder.C(Color.parseColor("#F8FAFD"));
                        builder.E(Color.parseColor("#1A2029"));
                    }
                })
                .a(new aq.a_2() {
                    private static Object createNoOpSpan(aq.g_2 renderer, r_2 props) {
                        return new NoOpMetricSpan();
                    }

                    @Override
                    public void b(aq.k_2.a_2 builder) {
                        builder.a(
                                et.e_2.class,
                                (renderer, props) -> createNoOpSpan(renderer, props)
                        );
                    }

                })
                .a(tq.l_2.l())
                .a(mq.p_2.l())
                .a(wq.c_2.l(PluginThemeFactory.create(context)))
                .a(i_2.r(
                                ScreenUtils.dp(AppContext.getInstance().getContext(), 16f),
                                builder -> configureMarkwon(builder)
                        )
                )
                .a(
                        qq.a_2.l(
                                new qq.a_2.b_2() {
                                    @Override
                                    public void a(Target<?> target) {
                                        // Cancels the Glide request when the image target is
                                        // released.
                                        Glide.with(context).clear(target);
                                    }

                                    @Override
                                    public RequestBuilder b(mq.a_2 imageItem) {
                                        // Images load at 600px wide with their original height,
                                        // and the placeholder shows until loading finishes.
                                        int minWidth = 600;
                                        RequestBuilder<?> builder = Glide
                                                .with(context)
                                                .load(imageItem.b())
                                                .placeholder(R.drawable.shape_news_bg);
                                        return builder.override(minWidth, Target.SIZE_ORIGINAL);
                                    }
                                }
                        )
                )
                .a(
                        uq.a_2.n()
                )
                .a(fq.e_2.m())
                .a(new aq.a_2() {
                    @Override
                    public void f(ft.d_2.b_2 builder) {
                        builder.h(new GrayDelimiterProcessor());
                    }

                    @Override
                    public void j(aq.m_2.b_2 builder) {
                        builder.b(ColorSpan.class, new ColorNodeRenderer());
                    }
                })
                //这里只处理copy,相应的pressed逻辑在LinkSpanPlugin类中
                .a(
                        new aq.a_2() {
                            @Override
                            public void b(aq.k_2.a_2 builder) {
                                builder.a(
                                        q_2.class,
                                        new t_2() {
                                            @Override
                                            public Object[] a(
                                                    aq.g_2 renderer,
                                                    r_2 props
                                            ) {
                                                //这里只处理copy,相应的pressed逻辑在LinkSpanPlugin类中
                                                String clicktext = ((String) props.a(p_2.c("link-destination")));
                                                // Only web URL destinations get the copy span. Any
                                                // other destination gets no extra span from this
                                                // factory.
                                                if (!ChatTextUtils.isWebUrl(clicktext)) {
                                                    return new Object[]{};
                                                } else {
                                                    return new Object[]{
                                                            new ClickableSpan() {
                                                                @Override
                                                                public void onClick(@NonNull View widget) {
                                                                    TextView tv = ((TextView) widget);
                                                                    Spanned s = (Spanned) tv.getText();
                                                                    // Copies the visible span text, not the link
                                                                    // destination.
                                                                    int start = s.getSpanStart(this);
                                                                    int end = s.getSpanEnd(this);
                                                                    String clickedLink = s.subSequence(start, end).toString();
                                                                    ClipboardUtils.copyToClipboard(context, clickedLink);
                                                                    onCopy(clickedLink, context);
                                                                }

                                                                @Override
                                                                public void updateDrawState(@NonNull TextPaint ds) {
                                                                    super.updateDrawState(ds);
                                                                    // Keeps the default link draw state but removes the
                                                                    // underline.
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
                .a(new LinkSpanPlugin(MarkdownHelper.this))
                 // 集成code highlight
                 .a(xq.f_2.l(new h_2(new LanguageHighlighterFactory()),
                         no.b_2.j(Color.parseColor(isDarkMode() ? "#00FFFFFF" : "#FFFFFF"))))
                .build();
    }

    public void log(vq.a_2 logger, String message) {
        // Passes the renderer for the current mode to the logger.
        logger.c(getMarkwon(), message);
    }

    public void setMarkdownText(
            @NonNull TextView textView, @NonNull String text, boolean useDelimiter,
            ChatDataUtil chatData
    ) {
        this.chatData = chatData;
        // Empty text is ignored: the view, chatData aside, and lastText stay unchanged.
        if (!TextUtils.isEmpty(text)) {
            // Delimiters are normalized only for texts over 150 chars or when useDelimiter is set.
            // lastText stores the normalized form, so later prefix checks compare normalized text.
            if (text.length() > 150 || useDelimiter) {
                text = ChatTextUtils.normalizeMathDelimiters(text);
            }
            Logger2.log(
                    "MarkdownHelper",
                    "setMarkdownText: " + text
            );
            // 让文本可以滑动并且使其中的超链接也可点击
            textView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
            if (useDelimiter) {
                getMarkwon().e(textView, text);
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
                    getMarkwon().e(textView, text);
                }
                // 不相同文字,重新渲染整个内容
            } else {
                // Full render when there is no previous text or the new text no longer starts with
                // it.
                getMarkwon().e(textView, text);
            }
            this.lastText = text;
        }

    }

    public void renderText(@NonNull TextView textView, @NonNull String text) {
        getMarkwon().e(textView, text);
    }

    public static ChatDataUtil getChatData(MarkdownHelper helper) {
        return helper.chatData;
    }

    public static Context getContext(MarkdownHelper helper) {
        return helper.context;
    }
}
