package com.torrator.qingyan.home;

import app.util.ShareCallbackHelper;
import app.util.ShareUtil;
import app.util.ToastUtils;

/**
 * Registered with ShareCallbackHelper from onReady until onCancel. A successful share shows a
 * toast and closes the owning dialog.
 */
public class AgentManagerDialogFragment$ShareListener implements ShareUtil.ShareCallback {
    public final AgentManagerDialogFragment dialogFragment;

    public AgentManagerDialogFragment$ShareListener(AgentManagerDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onReady() {
        ShareCallbackHelper.addListener(this);
    }

    @Override
    public void onCancel() {
        ShareCallbackHelper.removeListener(this);
    }

    @Override
    public void onShareSuccess() {
        ToastUtils.showToastAsync("分享成功");
        dialogFragment.dismiss();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
    }
}
