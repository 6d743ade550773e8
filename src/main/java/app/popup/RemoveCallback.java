/*
 * Handles the result of the request, sent from IllegalTipDialog, to lift an account restriction,
 * and closes that dialog on both success and failure.
 */
package app.popup;

import android.app.Activity;

import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.ToastUtils;
import app.util.AppConfig;

public class RemoveCallback extends AMRetrofitCallback {
    private final IllegalTipDialog dialog;
    private final Activity activity;

    public RemoveCallback(IllegalTipDialog dialog,Activity activity) {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void failed(int code, String errMsg) {
        // The error code and message are not shown; the dialog just closes.
        dialog.dismiss();
    }

    @Override
    public void success(Object result) {
        ToastUtils.showToastOnMain(activity, "已提交申请解除");
        // On success the local illegal flag is cleared and the stored reason is replaced before
        // the dialog closes.
        AppConfig.getInstance().setIllegalFlag(false);
        AppConfig.getInstance().setIllegalReason("申诉已达上限");
        dialog.dismiss();
    }
}
