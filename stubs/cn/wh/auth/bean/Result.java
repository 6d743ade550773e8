/*
 * Stand-in for the national online identity sign-in's result (cn.wh.auth.bean.Result); see
 * cn.wh.auth.WAuthService.
 */
package cn.wh.auth.bean;

public class Result {
    private final String resultCode;
    private final ResultData resultData;

    public Result(String resultCode, ResultData resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public String getResultCode() {
        return resultCode;
    }

    public ResultData getResultData() {
        return resultData;
    }

    public static class ResultData {
        private final String idCardAuthData;

        public ResultData(String idCardAuthData) {
            this.idCardAuthData = idCardAuthData;
        }

        public String getIdCardAuthData() {
            return idCardAuthData;
        }
    }
}
