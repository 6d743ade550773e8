/*
 * Handles the server reply to a thumbs-up request, which is either a submit or a reset. On success
 * the segment's score is toggled between "good" and empty, and the matching toast is shown. Every
 * outcome closes the popup.
 */
package io;

import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.ToastUtils;

import logging.Logger2;
public class LikeFeedbackCallback extends AMRetrofitCallback {
    private final PopupWindow window;
    private final ChatTextData data;
    private final TextView view;
    private final ChatLeftTextItem outer;

    public LikeFeedbackCallback(ChatLeftTextItem outer, ChatTextData data, TextView view, PopupWindow window) {
        this.outer = outer;
        this.data = data;
        this.view = view;
        this.window = window;
    }

    @Override
    public void success(Object result) {
        Logger2.i("ChatLeftTextItem successful to submit feedback .");
        // Decides from the score at reply time. "good" means the request was a reset, so the score
        // is cleared; any other value becomes "good".
        if (TextUtils.equals("good", data.score)) {
            ToastUtils.showToastOnMain(view.getContext(), "取消成功！");
            data.score = "";
        } else {
            ToastUtils.showToastOnMain(view.getContext(), "点赞成功！");
            data.score = "good";
        }
        window.dismiss();
    }

    @Override
    public void failed(int errorCode, String message) {
        // On failure the score is left unchanged, so the popup reopens in its previous state.
        ToastUtils.showToastOnMain(view.getContext(), "提交失败, 请重试！");
        window.dismiss();
    }
}
