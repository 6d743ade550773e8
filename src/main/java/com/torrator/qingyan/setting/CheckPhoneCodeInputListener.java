/*
 * Adapts code-entry events for the phone-check screen: a complete code goes to the activity's
 * handleCodeInput, while an incomplete one is passed, with this listener, to
 * CodeInputHelper.handleUnComplete.
 */
package com.torrator.qingyan.setting;

import com.torrator.qingyan.login.CodeInputView2;
import com.torrator.qingyan.login.CodeInputHelper;

public final class CheckPhoneCodeInputListener implements CodeInputView2.Listener {

    private final CheckPhoneCodeActivity activity;

    public CheckPhoneCodeInputListener(CheckPhoneCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onComplete(String code) {
        activity.handleCodeInput(code);
    }

    @Override
    public void onUnComplete(String code) {
        CodeInputHelper.handleUnComplete(this, code);
    }
}
