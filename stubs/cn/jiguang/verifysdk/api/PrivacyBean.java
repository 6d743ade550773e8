/*
 * Stand-in for JVerification, JPush's one-key login SDK (cn.jiguang.verifysdk.api.PrivacyBean); see JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

/** One agreement shown on the login page: its name (the text shown), its page and the separator after it. */
public class PrivacyBean {
    private final String name;
    private final String url;
    private final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return name;
    }
}
