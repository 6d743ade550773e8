/*
 * Stand-in for JVerification, JPush's one-key login SDK (cn.jiguang.verifysdk.api.LoginSettings); see JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    private boolean autoFinish;
    private int timeout;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
