/*
 * Code-entry listener that hands a completed code to a static method on BindPhoneCodeCheckActivity
 * and passes incomplete input to CodeInputHelper, which returns without acting on it.
 */
package com.torrator.qingyan.login;

public final class BindPhoneCodeInputListener implements CodeInputView2.Listener {
    @Override
    public final void onComplete(String code) {
        BindPhoneCodeCheckActivity.consumeStringStatic(code);
    }

    @Override
    public void onUnComplete(String code) {
        CodeInputHelper.handleUnComplete(this, code);
    }
}
