package app.style;

import app.base.BaseStyle;

import app.shape.ShapeStyle;

import app.home.ScreenUtils;

import app.util.AppContext;

public class RoundedCornerStyle extends BaseStyle {

    /**
     * The radius is 5dp converted to pixels through the application context, not a screen-specific
     * one.
     */
    @Override
    public void apply(ShapeStyle.Builder builder) {
        // 设置 5dp 圆角
        builder.setCornerRadius(ScreenUtils.dp2px(AppContext.getInstance().getContext(), 5));
    }
}
