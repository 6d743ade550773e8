/*
 * Builder-style alert dialog for dark mode. The constructor only records the context and default
 * display, build() inflates the layout and creates the Dialog, and the set* methods fill in the
 * title, message and buttons and flag which parts were given. show() then turns those flags into
 * visibility and backgrounds before displaying. build() must run before any setter, show or
 * applyButtonState, because they use the views and dialog it creates. A button click runs the
 * caller's listener first and then dismisses the dialog.
 */
package app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrator.qingyan.R;

import app.home.ScreenUtils;
import app.home.DeviceUtils;

/**
 * 自定义全局弹窗
 */
public class DarkModeAlertDialog {
    public Context context;
    public Dialog dialog;
    public LinearLayout layout;
    public TextView txt_title;
    public TextView txt_msg;
    public Button btn_neg;
    public Button btn_pos;
    public ImageView img_line;
    /**
     * Default display, read once in the constructor; build() sizes the window from its width.
     */
    public Display display;
    /**
     * These four flags record which setters were called since the last reset(), and
     * applyButtonState reads them to choose the layout, so they link the setters to show().
     */
    public boolean hasTitle = false;
    public boolean hasMessage = false;
    public boolean hasPositive = false;
    public boolean hasNegative = false;

    public DarkModeAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public DarkModeAlertDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dark_mode_dialog, null);

        // 获取自定义Dialog布局中的控件
        layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);

        //重置
        reset();
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 调整dialog背景大小
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 85% of the display width, truncated to int: a 1080 px display gives 918 px.
            layoutParams.width = (int) (display.getWidth() * 0.85);

            if (context instanceof Activity) {
                boolean ipad = DeviceUtils.isPad((Activity) context); // 判断是否是平板设备
                // On a tablet the width is capped at MAX_WIDTH_DP converted to pixels; phones, and
                // contexts that are not an Activity, keep the 85% width.
                if (ipad && layoutParams.width > ScreenUtils.dp2px(context, ScreenUtils.MAX_WIDTH_DP)) {
                    // 如果是平板设备并且宽度超过限制，则设置最大宽度
                    layoutParams.width = ScreenUtils.dp2px(context, ScreenUtils.MAX_WIDTH_DP);
                }
            }
            layoutParams.gravity = Gravity.CENTER; // 居中显示
            window.setAttributes(layoutParams);
        }


        return this;
    }

    //dialog隐藏
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //设置默认样式
    public DarkModeAlertDialog reset() {
        // layout is null before build(), so an earlier call clears only the flags. build() calls
        // this after the views are found, so every optional view starts hidden, and
        // applyButtonState later only sets views visible.
        if (layout != null) {
            txt_title.setVisibility(View.GONE);
            txt_msg.setVisibility(View.GONE);
            btn_neg.setVisibility(View.GONE);
            btn_pos.setVisibility(View.GONE);
            img_line.setVisibility(View.GONE);
        }
        hasTitle = false;
        hasMessage = false;
        hasPositive = false;
        hasNegative = false;
        return this;
    }

    //标题
    public DarkModeAlertDialog setTitle(String title) {
        hasTitle = true;
        // An empty or null title falls back to the built-in title text rather than leaving the
        // title blank.
        if (TextUtils.isEmpty(title)) {
            txt_title.setText("提示");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    //文本内容
    public DarkModeAlertDialog setMessage(String message) {
        hasMessage = true;
        if (TextUtils.isEmpty(message)) {
            txt_msg.setText("");
        } else {
            txt_msg.setText(message);
        }
        return this;
    }

    //确定
    public DarkModeAlertDialog setPositiveButton(String text, int color, final View.OnClickListener onClickListener) {
        hasPositive = true;
        if ("".equals(text)) {
            btn_pos.setText("");
        } else {
            btn_pos.setText(text);
        }
        // color is looked up as a color resource id through ContextCompat.getColor, not used as a
        // color value; -1 selects the default blue resource.
        if (color == -1) {
            color = R.color.action_sheet_blue;
        }
        btn_pos.setTextColor(ContextCompat.getColor(context, color));
        // The wrapper runs the caller's listener, which may be null, and then always dismisses, so
        // a listener cannot keep the dialog open.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    //取消
    public DarkModeAlertDialog setNegativeButton(String text, int color, final View.OnClickListener onClickListener) {
        hasNegative = true;
        if ("".equals(text)) {
            btn_neg.setText("");
        } else {
            btn_neg.setText(text);
        }
        // Same colour rule as the positive button: -1 means the default blue resource, and any
        // other value is read as a color resource id.
        if (color == -1) {
            color = R.color.action_sheet_blue;
        }
        btn_neg.setTextColor(ContextCompat.getColor(context, color));
        btn_neg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public final void applyButtonState() {
        //默认代码
        if (!hasTitle && !hasMessage) {
            // With neither a title nor a message, the title view is still shown, with empty text.
            txt_title.setText("");
            txt_title.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            txt_msg.setVisibility(View.VISIBLE);
        }

        // With no buttons set, the positive button is shown with empty text and a plain dismiss
        // listener, so the dialog still has a control that closes it.
        if (!hasPositive && !hasNegative) {
            btn_pos.setText("");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector_dark_mode);
            btn_pos.setOnClickListener(v -> dismiss());
        }

        // With both buttons, each gets a one-sided background selector, and the divider image
        // between them becomes visible.
        if (hasPositive && hasNegative) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_right_dark_mode_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alert_dialog_left_selector_dark_mode);
            img_line.setVisibility(View.VISIBLE);
        }

        // A single button, positive or negative, uses the full-width selector and shows no
        // divider.
        if (hasPositive && !hasNegative) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector_dark_mode);
        }

        if (!hasPositive && hasNegative) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alert_dialog_selector_dark_mode);
        }
    }

    public void show() {
        // Visibility is applied at show time, so the setters may be called in any order between
        // build() and show().
        applyButtonState();
        dialog.show();
    }
}
