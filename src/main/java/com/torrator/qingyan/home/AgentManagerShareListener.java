package com.torrator.qingyan.home;

import app.util.ListenerRegistry;
import app.util.ShareUtil;
import app.util.ToastUtils;

/**
 * Registered with ListenerRegistry from onReady until onCancel or a successful share. A successful share shows a
 * toast and closes the owning dialog.
 */
public class AgentManagerShareListener implements ShareUtil.ShareListener {
    public final AgentManagerDialogFragment dialogFragment;

    public AgentManagerShareListener(AgentManagerDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onReady() {
        ListenerRegistry.addListener(this);
    }

    @Override
    public void onCancel() {
        ListenerRegistry.removeListener(this);
    }

    @Override
    public void onShareSuccess() {
        ListenerRegistry.removeListener(this);
        ToastUtils.showToastAsync("分享成功");
        dialogFragment.dismiss();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
    }
}
