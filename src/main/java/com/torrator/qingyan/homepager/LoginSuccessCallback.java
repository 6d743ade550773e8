/*
 * Replays a pending deep-link route once login succeeds, with a 2000 ms delay and back-URL
 * history. It reuses the activity, source, data and message held by the ChatStatusCallback it
 * wraps. Cancel and failure do nothing.
 */
package com.torrator.qingyan.homepager;

import go.LoginCallback;

public class LoginSuccessCallback implements LoginCallback {
    public final ChatStatusCallback outerCallback;

    public LoginSuccessCallback(ChatStatusCallback callback) {
        outerCallback = callback;
    }

    @Override
    public void onLoginSuccess() {
        HomePagerActivity.routeJmLinkRequestOf(outerCallback.activity, outerCallback.from, outerCallback.data, outerCallback.errorMessage, 2000, true);
    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginFail() {

    }
}
