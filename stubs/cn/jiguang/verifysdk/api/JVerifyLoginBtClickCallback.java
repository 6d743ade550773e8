/*
 * Stand-in for JVerification, JPush's one-key login SDK (cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback); see JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

public interface JVerifyLoginBtClickCallback {
    void login();
}
