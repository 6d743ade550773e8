package payresult;

import java.util.Map;

/**
 * Alipay payV2 result map; parseResult reads "resultStatus", "result" and "memo" from it.
 */
public class PayV2Result {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayV2Result(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
