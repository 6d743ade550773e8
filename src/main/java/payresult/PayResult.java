package payresult;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay auth result map ("resultStatus", "result", "memo"). resultCode is the result_code field of
 * the "result" string; removeBrackets drops the quotes around field values.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;

    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (!TextUtils.isEmpty(result)) {
            for (String part : result.split("&")) {
                if (part.startsWith("result_code=")) {
                    resultCode = value(part.substring("result_code=".length()), removeBrackets);
                }
            }
        }
    }

    private static String value(String v, boolean removeBrackets) {
        if (removeBrackets && v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
