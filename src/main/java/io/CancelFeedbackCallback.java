/*
 * Handles the server reply to withdrawing a thumbs-down. On success it shows a toast, clears the
 * segment's score and closes the popup. On failure it only closes the popup, leaving the score as
 * "bad".
 */
package io;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.ToastUtils;

public class CancelFeedbackCallback extends AMRetrofitCallback {
    private final ChatLeftTextItem outer;
    private final TextView view;
    private final ChatTextData data;
    private final PopupWindow window;

    public CancelFeedbackCallback(ChatLeftTextItem outer, TextView view, ChatTextData data, PopupWindow window) {
        this.outer = outer;
        this.view = view;
        this.data = data;
        this.window = window;
    }

    @Override
    public void success(Object result) {
        ToastUtils.showToastOnMain(view.getContext(), "取消成功！");
        // An empty score makes the next showActionPopup show both feedback buttons in their
        // neutral state.
        data.score = "";
        window.dismiss();
    }

    @Override
    public void failed(int errorCode, String message) {
        window.dismiss();
    }
}
