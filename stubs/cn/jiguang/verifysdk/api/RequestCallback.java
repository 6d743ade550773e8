/*
 * Stand-in for JVerification, JPush's one-key login SDK (cn.jiguang.verifysdk.api.RequestCallback); see JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
