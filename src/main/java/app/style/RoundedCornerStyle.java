/*
 * A Markwon plugin that sets the markdown theme's list bullet width to 5 dp, converted to pixels
 * using the application context's density.
 */
package app.style;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.MarkwonTheme;

import app.home.ScreenUtils;

import app.util.AppContext;

public class RoundedCornerStyle extends AbstractMarkwonPlugin {

    @Override
    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
        // 设置 5dp 圆角
        builder.bulletWidth(ScreenUtils.dp2px(AppContext.getInstance().getContext(), 5));
    }
}
