// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served by any registry): one result of
// a session, as text (result_type "plain") or JSON (result_type "json").
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
