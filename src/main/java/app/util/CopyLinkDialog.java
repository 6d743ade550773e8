package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.home.ScreenUtils;
import app.home.DeviceUtils;

import com.torrator.qingyan.common.R;

import java.util.HashMap;
import java.util.Map;

public abstract class CopyLinkDialog {
    /**
     * Puts a fixed site address on the clipboard as plain text. It then posts the success toast to
     * the main thread and dismisses the dialog.
     */
    public static void onCopyClick(Activity act, Dialog dlg, View view){
        Map<String, Object> param = new HashMap<>();
        param.put("ct", "pc_guide_pop_copy");
        Analytics.getInstance().trackClickWithParams("initpage", param);

        String address = "www.assistant.example";
        ClipboardManager clipboardManager = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", address);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToastOnMain(act, "网址复制成功");
        dlg.dismiss();
    }

    public static void onCloseClick(Dialog dlg, View view){
        Map<String, Object> param = new HashMap<>();
        param.put("ct", "pc_guide_pop_close");
        Analytics.getInstance().trackClickWithParams("initpage", param);
        dlg.dismiss();
    }

    public static void showGuideDialog(Activity act){
        LayoutInflater inflater = LayoutInflater.from(act);
        View view = inflater.inflate(R.layout.view_alert_title, null);

        Dialog dlg = new Dialog(act, R.style.AlertDialogStyle);
        dlg.setContentView(view);

        // The card takes 85% of the screen width. On a pad it is capped at the pixel value dp2px
        // gives for 400, so a 1000 px phone screen yields 850 px.
        int maxW = 400;
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int cardWidth = (int)(screenWidth * 0.85);
        if(DeviceUtils.isPad(act) && cardWidth > ScreenUtils.dp2px(act, maxW)){
            cardWidth = ScreenUtils.dp2px(act, maxW);
        }
        View parent = view.findViewById(R.id.view_alert_parent);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same width is applied to the card's layout params and to the dialog window, so the
        // window does not stretch beyond the card.
        parent.setLayoutParams(lp);

        Window dialogWindow = dlg.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
            windowParams.width = cardWidth;
            windowParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(windowParams);
        }

        // The listeners are attached after show, using views from the inflated layout that the
        // dialog already holds.
        dlg.show();

        View copyBtn = view.findViewById(R.id.alert_copy_btn);
        copyBtn.setOnClickListener(v -> {
            onCopyClick(act, dlg, v);
        });

        View cancelBtn = view.findViewById(R.id.alert_cancle_btn);
        cancelBtn.setOnClickListener(v -> {
            onCloseClick(dlg, v);
        });
    }
}
