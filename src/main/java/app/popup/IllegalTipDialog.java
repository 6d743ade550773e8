/*
 * Shows a notice that the account is suspended, with its text and button label taken from
 * AppConfig when they are set, and a submit button that asks for the restriction to be lifted. A
 * tap while logged in sends the request through AMServer with a RemoveCallback, which dismisses
 * this dialog when the request finishes, whether it succeeds or fails. A tap while logged out just
 * dismisses.
 */
package app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMServer;

import app.util.AppConfig;

import app.home.ScreenUtils;

import org.json.JSONObject;

public class IllegalTipDialog {
    public final Dialog dialog;

    public IllegalTipDialog(Activity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_vip_tip_layout, null);
        TextView textView = contentView.findViewById(R.id.tv_illegal_text);
        // An empty or missing configured message falls back to the built-in suspension notice.
        if (TextUtils.isEmpty(AppConfig.getInstance().getIllegalMessage())) {
            textView.setText("您在使用过程中多次违规，账号已被停用。如果您认为误判断，可点击申请解除。");
        } else {
            textView.setText(AppConfig.getInstance().getIllegalMessage());
        }

        TextView submitView = contentView.findViewById(R.id.tv_illegal_submit);

        // The layout's own label stays unless a non-empty submit text is configured.
        if(!TextUtils.isEmpty(AppConfig.getInstance().getSubmitText())){
            submitView.setText(AppConfig.getInstance().getSubmitText());
        }

        submitView.setOnClickListener(v -> {
            if (AppConfig.getInstance().isLoggedIn()) {
                // The request body is an empty JSON object, and the dialog stays open until the
                // callback dismisses it.
                AMServer.applyRemoveIllegal(
                        new JSONObject().toString(),
                        new RemoveCallback(IllegalTipDialog.this, context));
            }else{
                dismiss();
            }
        });

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is the screen width minus 72 dp, which leaves 36 dp on each side of the
            // centred window: on a 1080 px screen at 3x density, 1080 - 216 = 864 px.
            layoutParams.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 72);
            layoutParams.gravity = Gravity.CENTER;
            // With centre gravity, y is an offset from the centre, so -50 lifts the dialog 50 px
            // above the middle.
            layoutParams.y = -50;

            window.setAttributes(layoutParams);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
