package com.torrator.qingyan.login;

/**
 * This two-outcome callback carries no result or error detail back to the caller.
 */
public interface OnCallBack {
    /**
     * callback on success
     */
    void onSuccess();

    /**
     * callback on failed
     */
    void onFailed();
}
