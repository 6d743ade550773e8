/*
 * Acts as the positive button of the dialog StudyModeService shows when the pending user does not
 * match the logged-in account. A click closes the dialog if it is still showing and marks the user
 * as logged out in AppConfig before any reply arrives. It then sends a logout request with empty
 * parameters, and the LogoutCallback reaches back through this listener's fields for the service
 * and the activity.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import app.dialog.CustomDialog;

import com.torrator.qingyan.network.AMServer;

import app.util.AppConfig;

import org.json.JSONObject;

/*点击退出登录并回调*/
public class LogoutClickListener implements View.OnClickListener {

    public final StudyModeService service;
    public final CustomDialog dialog;
    public final Activity activity;

    public LogoutClickListener(StudyModeService service, CustomDialog dialog, Activity activity) {
        this.service = service;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppConfig.getInstance().setLoggedIn(false);
        JSONObject params = new JSONObject();
        AMServer.loginOut(params, new LogoutCallback(this));
    }
}
