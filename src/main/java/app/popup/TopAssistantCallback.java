/*
 * Callback for the pin-to-home request. On success it toasts a confirmation, closes the popup,
 * then calls onTopToggle, so the home menu's onDismiss runs first. On failure it toasts the server
 * message and closes the popup without notifying the listener.
 */
package app.popup;

import android.widget.PopupWindow;

import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.ToastUtils;

public class TopAssistantCallback extends AMRetrofitCallback {
    private final PopupWindow window;
    private final AgentPopupMenus.MenuListener listener;

    public TopAssistantCallback(PopupWindow window, AgentPopupMenus.MenuListener listener) {
        this.window = window;
        this.listener = listener;
    }

    @Override
    public void success(Object response) {
        ToastUtils.showToastAsync("已固定在首页");
        window.dismiss();
        listener.onTopToggle();
    }

    @Override
    public void failed(int code, String msg) {
        ToastUtils.showToastAsync(msg);
        window.dismiss();
    }
}
