/*
 * Builds and shows an alert dialog from an inflated layout that has a title, a message, up to two
 * buttons and a tip checkbox row whose state is saved to AppConfig. Callers construct it with a
 * context, call build() to inflate the views and create the Dialog, then chain setters. The
 * setters fill the views and record which parts were set in four flags. show() then runs
 * refreshViews(), which turns those flags into visibility and button backgrounds. Several message
 * setters install clickable spans that log to Analytics and open CWebviewActivity with a URL and
 * title. With a null context, build() creates nothing and the setters that check for a null view
 * return without effect.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.PrivacyBean;

import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ThrottledClickableSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.home.ScreenUtils;
import app.home.DeviceUtils;

public class CustomDialog {
    public Context context;
    public Dialog dialog;
    public Display display;

    public LinearLayout bgLayout;
    public TextView titleView;
    public TextView msgView;
    public Button negButton;
    public Button posButton;
    public ImageView lineView;
    public RelativeLayout tipLayout;
    public View rootView;

    /**
     * Set by the setters and read by refreshViews() to decide what becomes visible; reset() clears
     * all four.
     */
    public boolean titleSet = false;
    public boolean msgSet = false;
    public boolean posButtonSet = false;
    public boolean negButtonSet = false;

    /**
     * With a null context nothing is stored, so display stays null and build() later returns
     * without creating a dialog.
     */
    public CustomDialog(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CustomDialog build() {
        if (context == null) {
            return this;
        }
        // Inflated with a null parent, so the layout root's own size params are not applied; the
        // window width is set further down instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        // 获取自定义Dialog布局中的控件
        bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        titleView = (TextView) view.findViewById(R.id.txt_title);
        msgView = (TextView) view.findViewById(R.id.txt_msg);
        negButton = (Button) view.findViewById(R.id.btn_neg);
        posButton = (Button) view.findViewById(R.id.btn_pos);
        lineView = (ImageView) view.findViewById(R.id.img_line);
        tipLayout = view.findViewById(R.id.ll_tip_next);
        CheckBox tipCheckBox = view.findViewById(R.id.cb_tip);
        // Persists the checkbox state as a hidden-tip preference. The key depends on the title
        // text when the box is toggled: the mode-switch title literal writes the switch-mode
        // setting, and every other title writes the common one.
        tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String title = titleView.getText().toString();
                if (TextUtils.equals("切换模式将开启新对话", title)) {
                    AppConfig.getInstance().setSwitchModeTipHidden(isChecked);
                } else {
                    AppConfig.getInstance().setCommonTipHidden(isChecked);
                }
            }
        });

        // 重置内控件
        reset();

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setOnDismissListener(dialogInterface -> handleDismiss(dialogInterface));

        // 调整dialog背景大小
        Window window = dialog.getWindow();
        if (window != null && display != null) {
            // Hides the navigation bar and asks for light status-bar icons on the dialog window;
            // sticky immersive mode hides bars again after the user swipes them in.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85% of the display width, so a 1080 px display gives 918 px. On a pad with
            // an Activity context, the width is capped at MAX_WIDTH_DP converted to pixels.
            lp.width = (int) (display.getWidth() * 0.85);
            if (context instanceof Activity && DeviceUtils.isPad((Activity) context)) {
                if (lp.width > ScreenUtils.dp2px(context, ScreenUtils.MAX_WIDTH_DP)) {
                    lp.width = ScreenUtils.dp2px(context, ScreenUtils.MAX_WIDTH_DP);
                }
            }
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        rootView = view;
        return this;
    }

    public void show() {
        // Runs before the context check, so the flags are applied to the views even when the
        // dialog ends up not shown.
        refreshViews();
        if (context == null) {
            return;
        }
        // A destroyed or finishing activity gets no dialog, so no window is added to an activity
        // that is going away.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Clears only visibility and flags; text and listeners already set on the views stay, so
     * callers set the parts they want again afterwards.
     */
    public CustomDialog reset() {
        // bgLayout is non-null only after build() inflated the layout, and at that point the other
        // view fields are set as well.
        if (bgLayout != null) {
            titleView.setVisibility(View.GONE);
            msgView.setVisibility(View.GONE);
            negButton.setVisibility(View.GONE);
            posButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        titleSet = false;
        msgSet = false;
        posButtonSet = false;
        negButtonSet = false;
        return this;
    }

    /**
     * Turns the four flags into visibility and button backgrounds. It only ever makes views
     * visible, so hiding relies on reset() and the empty-title path of setTitle.
     */
    public final void refreshViews() {
        if (rootView == null) {
            return;
        }
        // With neither title nor message set, an empty title view is still shown, which keeps the
        // body area present.
        if (!titleSet && !msgSet) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (msgSet) {
            msgView.setVisibility(View.VISIBLE);
        }

        // 两个按钮都未设定
        if (!posButtonSet && !negButtonSet) {
            // The positive button is shown blank with a listener that only dismisses, so a dialog
            // with no buttons set can still be closed by a tap.
            posButton.setText("");
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alert_dialog_selector);
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // 两个按钮都设定
        if (posButtonSet && negButtonSet) {
            posButton.setVisibility(View.VISIBLE);
            // The right and left backgrounds pair the two buttons, with the divider shown between
            // them.
            posButton.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            // 显示line
            lineView.setVisibility(View.VISIBLE);
        }

        // 只是设置确定按钮
        if (posButtonSet && !negButtonSet) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alert_dialog_selector);
        }

        // 只设定取消按钮
        if (!posButtonSet && negButtonSet) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alert_dialog_selector);
        }
    }

    public void dismiss() {
        if (context == null) {
            return;
        }
        // Dismissing is skipped once the host activity is destroyed; a finishing activity still
        // dismisses so the window is released.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reports false before build() has created the dialog.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public CustomDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    /**
     * An empty title clears and hides the view without setting titleSet. refreshViews() then keeps
     * the view hidden, unless the message is also unset, in which case the title view is shown
     * empty.
     */
    public CustomDialog setTitle(SpannableString title) {
        if (titleView == null) {
            return this;
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleSet = true;
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Follows the same rules as the SpannableString overload.
     */
    public CustomDialog setTitle(String title) {
        if (titleView == null) {
            return this;
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleSet = true;
            titleView.setText(title);
        }
        return this;
    }


    /**
     * Reads the string through the dialog's context, so build() has to run first or dialog is
     * null.
     */
    public CustomDialog setMessage(int resId) {
        return setMessage(dialog.getContext().getString(resId));
    }

    /**
     * msgSet is set even for an empty or null message and before the view check, so refreshViews()
     * shows the message view whenever this method has been called.
     */
    public CustomDialog setMessage(String msg) {
        msgSet = true;
        if (msgView == null) {
            return this;
        }
        if (TextUtils.isEmpty(msg)) {
            msgView.setText("");
        } else {
            msgView.setText(msg);
        }
        return this;
    }

    public CustomDialog setMessageGravity(int gravity) {
        if (msgView != null) {
            msgView.setGravity(gravity);
        }
        return this;
    }

    public CustomDialog setPositiveButton(int resId, int colorId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), colorId, listener);
    }

    /**
     * colorId is a color resource id, and -1 selects action_sheet_blue. A click runs the caller's
     * listener first, if there is one, and then dismisses the dialog.
     */
    public CustomDialog setPositiveButton(String text, int colorId, final View.OnClickListener listener) {
        if (posButton == null) {
            return this;
        }
        posButtonSet = true;
        if (TextUtils.equals("", text)) {
            posButton.setText("");
        } else {
            posButton.setText(text);
        }
        if (colorId == -1) {
            colorId = R.color.action_sheet_blue;
        }
        posButton.setTextColor(ContextCompat.getColor(context, colorId));
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public CustomDialog setNegativeButton(int resId, int colorId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), colorId, listener);
    }

    /**
     * Mirrors setPositiveButton for the left button; refreshViews() picks its background by
     * whether the positive button is also set.
     */
    public CustomDialog setNegativeButton(String text, int colorId, final View.OnClickListener listener) {
        if (negButton == null) {
            return this;
        }
        negButtonSet = true;
        if (TextUtils.equals("", text)) {
            negButton.setText("");
        } else {
            negButton.setText(text);
        }
        if (colorId == -1) {
            colorId = R.color.action_sheet_blue;
        }
        negButton.setTextColor(ContextCompat.getColor(context, colorId));
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * Requires build() to have created the dialog.
     */
    public CustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Needs at least three entries. With fewer, msgSet is still set but the message text is left
     * as it was.
     */
    public CustomDialog setPrivacyMessageWithSuffix(String suffix, final List<PrivacyBean> privacyBeanList, final Activity activity) {
        msgSet = true;
        if (privacyBeanList == null || privacyBeanList.size() < 3) {
            return this;
        }

        // Only the first three entries are joined, then a full-width comma and suffix. For example,
        // texts "A", "B", "C" and suffix "x" give "ABC，x".
        String text = privacyBeanList.get(0).getText() + privacyBeanList.get(1).getText() + privacyBeanList.get(2).getText() + "，" + suffix;
        SpannableString spannable = new SpannableString(text);
        // Spans are added for every entry, not only the three joined ones. An entry whose text is
        // not found in the joined string is skipped, and indexOf marks only the first occurrence
        // of each text.
        for (int i = 0; i < privacyBeanList.size(); i++) {
            // A copy of i is captured because the anonymous listener needs an effectively final
            // index.
            int finalI = i;
            String clickText = privacyBeanList.get(i).getText();
            int start = spannable.toString().indexOf(clickText);
            if (start < 0) {
                continue;
            }
            spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.blue)), start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The clickable span logs the click and opens CWebviewActivity with this entry's url
            // and name; updateDrawState drops the underline and sets the link color when the text
            // is drawn.
            spannable.setSpan(new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
                @Override
                public void onClick(View widget) {
                    Analytics.getInstance().trackClick("denglu", "check_agr");
                    Intent intent = new Intent(activity, CWebviewActivity.class);
                    intent.putExtra("url", privacyBeanList.get(finalI).getUrl());
                    intent.putExtra("title", privacyBeanList.get(finalI).getName());
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 去掉下划线
                    ds.setUnderlineText(false);
                    ds.setColor(context.getColor(R.color.phone_code_resend));
                }
            }), start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // LinkMovementMethod routes taps to the clickable spans, and the transparent highlight
        // keeps a colored background from showing on the tapped text.
        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    /**
     * The message is prefix followed by the text of every entry in order. An empty or null list sets
     * msgSet and leaves the text unchanged.
     */
    public CustomDialog setPrivacyMessageWithPrefix(String prefix, final List<PrivacyBean> privacyBeanList, final Activity activity) {
        msgSet = true;
        StringBuffer targetStr = new StringBuffer(prefix);
        if (privacyBeanList == null || privacyBeanList.size() < 1) {
            return this;
        }

        for (int i = 0; i < privacyBeanList.size(); i++) {
            targetStr.append(privacyBeanList.get(i).getText());
        }
        SpannableString spannable = new SpannableString(targetStr.toString());
        // Each text is found by its first occurrence in the joined string, prefix included. For
        // example, prefix "Read " with texts 《A》 and 《B》 gives "Read 《A》《B》", with spans at 5 to 8
        // and 8 to 11.
        for (int i = 0; i < privacyBeanList.size(); i++) {
            int finalI = i;
            String clickText = privacyBeanList.get(i).getText();
            int start = spannable.toString().indexOf(clickText);
            spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.blue)), start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
                @Override
                public void onClick(View widget) {
                    // Taps do nothing for entries with an empty name. Otherwise the 《》-enclosed
                    // part of the name serves as both the analytics value and the page title.
                    if (!TextUtils.isEmpty(privacyBeanList.get(finalI).getName())) {
                        Analytics.getInstance().trackClickWithValue("pay", "pay_deal_pop_detail", extractBookTitle(privacyBeanList.get(finalI).getName()));
                        Intent intent = new Intent(activity, CWebviewActivity.class);
                        intent.putExtra("url", privacyBeanList.get(finalI).getUrl());
                        intent.putExtra("title", extractBookTitle(privacyBeanList.get(finalI).getName()));
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 去掉下划线
                    ds.setUnderlineText(false);
                    ds.setColor(context.getColor(R.color.phone_code_resend));
                }
            }), start, start + clickText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    public CustomDialog setRegisterAgreementMessage(final Activity activity) {
        msgSet = true;
        SpannableString spannable = new SpannableString("勾选即代表您阅读并同意《用户协议》与《隐私政策》，未注册号码将自动注册");
        // These are fixed indices into the literal: 11 to 17 covers the first bracketed title and
        // 18 to 24 the second, brackets included. Any edit to the text means recounting them.
        int startIndex = 11, endIndex = 17;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue, null)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan clickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(activity, CWebviewActivity.class);
                intent.putExtra("url", activity.getResources().getString(R.string.agreement_url));
                intent.putExtra("title", activity.getResources().getString(R.string.agreement_title));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        startIndex = 18;
        endIndex = 24;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue, null)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan privacySpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_pri");
                Intent intent = new Intent(activity, CWebviewActivity.class);
                intent.putExtra("url", activity.getResources().getString(R.string.privacy_url));
                intent.putExtra("title", activity.getResources().getString(R.string.privacy_title));
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        spannable.setSpan(privacySpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    public CustomDialog setCarrierAuthMessage(final Activity activity) {
        msgSet = true;
        SpannableString spannable = new SpannableString("阅读并同意《运营商二要素验证用户授权书》");
        // Indices 5 to 20 cover the bracketed title through the end of the literal, brackets
        // included.
        int startIndex = 5, endIndex = 20;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue, null)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan clickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(activity, CWebviewActivity.class);
                // The URL is authAgreementBaseUrl plus a fixed path, while the two appreciation
                // messages build theirs from agreementBaseUrl.
                intent.putExtra("url", AppConfig.getInstance().authAgreementBaseUrl + "/legal/twoFactorVerification");
                intent.putExtra("title", "运营商二要素验证用户授权书");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    public CustomDialog setAppreciationMessage(final Activity activity) {
        msgSet = true;
        SpannableString spannable = new SpannableString("开启赞赏能力，请先完成支付宝AI钱包开通，即将跳转至支付宝进行下一步操作\n我已阅读并确认《智启平台赞赏功能使用协议》");
        // Indices 44 to 58 cover the bracketed agreement title that ends the second line; the
        // newline counts as one character.
        int startIndex = 44, endIndex = 58;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue, null)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan clickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(activity, CWebviewActivity.class);
                intent.putExtra("url", AppConfig.getInstance().agreementBaseUrl + "/legal/appreciationFunction");
                intent.putExtra("title", "智启平台赞赏功能使用协议");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    public CustomDialog setRewardMessage(final Activity activity) {
        msgSet = true;
        SpannableString spannable = new SpannableString("可以通过支付宝赞赏激励创作者哦\n我已阅读并确认《智启平台赞赏功能使用协议》");
        // Same link and target as setAppreciationMessage; here the bracketed title spans indices
        // 23 to 37, after the newline.
        int startIndex = 23, endIndex = 37;
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue, null)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ThrottledClickableSpan clickableSpan = new ThrottledClickableSpan(new ThrottledClickableSpan.SpanClickListener() {
            @Override
            public void onClick(View widget) {
                Analytics.getInstance().trackClick("denglu", "check_agr");
                Intent intent = new Intent(activity, CWebviewActivity.class);
                intent.putExtra("url", AppConfig.getInstance().agreementBaseUrl + "/legal/appreciationFunction");
                intent.putExtra("title", "智启平台赞赏功能使用协议");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        msgView.setHighlightColor(Color.TRANSPARENT);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setText(spannable);
        return this;
    }

    public CustomDialog setTipVisible(boolean visible) {
        if (tipLayout != null) {
            // The row keeps the layout's default visibility until this is called.
            tipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Returns the text inside the first 《》 pair, matched non-greedily, or an empty string when
     * there is no pair; for example, 《A》 and 《B》 gives A.
     */
    public static String extractBookTitle(String input) {
        Pattern pattern = Pattern.compile("《(.*?)》");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }

    public static void handleDismiss(DialogInterface dialogInterface) {
    }

}
