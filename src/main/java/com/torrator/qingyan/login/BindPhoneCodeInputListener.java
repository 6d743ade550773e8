package com.torrator.qingyan.login;

/**
 * Forwards code-input events to static helpers and holds no state itself.
 */
public final class BindPhoneCodeInputListener implements CodeInputView2.Listener {
    @Override
    public final void onComplete(String str) {
        BindPhoneCodeCheckActivity.consumeStringStatic(str);
    }

    @Override
    public void onUnComplete(String str) {
        CodeInputHelper.handleUnComplete(this, str);
    }
}
