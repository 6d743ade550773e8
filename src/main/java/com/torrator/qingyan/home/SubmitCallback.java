/*
 * Handles the server reply to a non-memory negative-feedback submit. A failure is logged and
 * toasted, and the dialog stays open so the user can retry. A success logs, sends analytics with
 * the tag array the listener just filled, toasts, then dismisses the fragment's cached dialog.
 */
package com.torrator.qingyan.home;

import com.torrator.qingyan.network.AMRetrofitCallback;

import app.util.ToastUtils;

import logging.Logger2;

public class SubmitCallback extends AMRetrofitCallback {

    public final SubmitClickListener clickListener;

    public SubmitCallback(SubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void failed(int errorCode, String errMsg) {
        Logger2.error("NegativeFeedbackDialogNewFragment failed to submit feedback: errorCode=" + errorCode + ", errMsg" + errMsg);
        ToastUtils.showToastOnMain(clickListener.fragment.getContext(), "提交失败, 请重试！");
    }

    @Override
    public void success(Object data) {
        Logger2.info("NegativeFeedbackDialogNewFragment successful to submit feedback .");
        // Analytics are sent only after the server accepts the feedback, using the array filled by
        // this listener's latest click.
        NegativeFeedbackDialogNewFragment.callTrackNegativeFeedback(clickListener.fragment,clickListener.array);
        ToastUtils.showToastOnMain(clickListener.fragment.getContext(), "提交成功！");
        NegativeFeedbackDialogNewFragment.getFeedbackDialog(clickListener.fragment).dismiss();
    }
}
