/*
 * Holds a static handler for incomplete code input; its body is empty.
 */
package com.torrator.qingyan.login;

public abstract class CodeInputHelper {
    public static void handleUnComplete(CodeInputView2.Listener listener, String content) {
    }
}
