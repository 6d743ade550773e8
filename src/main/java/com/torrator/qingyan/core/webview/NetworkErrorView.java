/*
 * Error panel that inflates its own layout and shows either a primary text with a tappable refresh
 * row, or a secondary text without that row. setDefaultText stores the mode and both texts, then
 * refreshText redraws the message; a tap on the row calls the registered RefreshListener, if one
 * is set. Every constructor calls initView, which fills the view fields that the other methods
 * rely on.
 */
package com.torrator.qingyan.core.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger2;
import app.home.StringUtils;

public class NetworkErrorView extends LinearLayout {
    public View layoutRoot;
    public RefreshListener refreshListener;
    public boolean useSecondaryText;
    public LinearLayout llRefresh;
    public TextView tvNetError;
    public String primaryText;
    public String secondaryText;
    /**
     * Fallback shown whenever StringUtils.isEmptyFlag reports the chosen text as empty.
     */
    public String defaultErrorText = "网络不给力，请稍后尝试";

    public interface RefreshListener {
        void onRefresh();
    }

    public NetworkErrorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void onRefreshClicked(View view) {
        // The listener is optional; with none set, taps on the refresh row do nothing.
        RefreshListener refreshListener = this.refreshListener;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Secondary mode hides the refresh row (GONE) and never uses primaryText. Primary mode
     * shows the row (VISIBLE) and never uses secondaryText.
     */
    public final void refreshText() {
        if (this.useSecondaryText) {
            this.llRefresh.setVisibility(View.GONE);
            if (!StringUtils.isEmptyFlag(this.secondaryText)) {
                this.tvNetError.setText(this.secondaryText);
                return;
            } else {
                this.tvNetError.setText(this.defaultErrorText);
                return;
            }
        }
        this.llRefresh.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmptyFlag(this.primaryText)) {
            this.tvNetError.setText(this.primaryText);
        } else {
            this.tvNetError.setText(this.defaultErrorText);
        }
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Runs from each constructor after the superclass constructor, so field initializers such as
     * defaultErrorText are already set. refreshText is called last because it needs tvNetError and
     * llRefresh; at that point useSecondaryText is still false, so the refresh row is shown.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_network_error, this, true);
        this.layoutRoot = findViewById(R.id.layout_root);
        this.tvNetError = findViewById(R.id.tv_neterror);
        this.llRefresh = findViewById(R.id.ll_webview_refresh);
        this.llRefresh.setOnClickListener(view -> onRefreshClicked(view));
        refreshText();
        setLongClickable(true);
    }

    public void setBlackBackground() {
        // Replaces the root background; whichever of this method or setTranslucentBackground runs
        // last decides the result.
        this.layoutRoot.setBackgroundResource(R.color.qingying_black);
    }

    public void setDefaultText(boolean useSecondaryText, String primaryText, String secondaryText) {
        this.useSecondaryText = useSecondaryText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // The three values are joined with no separators: false, "A" and null log as
        // "setDefaultText: falseAnull".
        Logger2.log("NetworkErrorView", "setDefaultText: " + useSecondaryText + primaryText + secondaryText);
        refreshText();
    }

    public void setTranslucentBackground() {
        this.layoutRoot.setBackgroundResource(R.color.black_with_70_alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public NetworkErrorView(Context context) {
        super(context);
        initView(context);
    }

    public NetworkErrorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }
}
