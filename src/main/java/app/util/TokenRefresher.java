package app.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import logging.Logger2;
import org.json.JSONObject;

public final class TokenRefresher {
    /**
     * Built once when the class initialises, so a later change to baseUrl does not reach this URL.
     */
    public static final String refreshUrl = AppConfig.getInstance().baseUrl + "user-api/user/refresh";
    public static String getRefreshUrl(){
        return refreshUrl;
    }

    public interface RefreshCallback {
        void onSuccess(String token, String refreshToken);
        void onNeedLogin();
    }

    public TokenRefresher(){}

    /**
     * The holder's static field is created the first time getInstance touches the holder class.
     */
    public abstract static class InstanceHolder {
        public static final TokenRefresher instance = new TokenRefresher();
        public static TokenRefresher getInstance(){
            return instance;
        }
    }

    public static TokenRefresher getInstance(){
        return InstanceHolder.getInstance();
    }

    public void refreshToken(final RefreshCallback callback){
        ExecutorService executor = ThreadPool.getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The header carries the current access token, not the refresh token.
                String accToken = "Bearer " + AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext());

                Map<String, String> headerParams = new HashMap<>();
                headerParams.put("authorization", accToken);
                Map<String, String> params = new HashMap<>();
                String ret = HttpUtils.httpPostForm(getRefreshUrl(), headerParams, params);
                // An empty reply ends the task without any callback.
                if(!TextUtils.isEmpty(ret)){
                    try {
                        JSONObject jobj = new JSONObject(ret);
                        // getString throws when "message" is absent, and the catch below records
                        // that as "refresh_err".
                        String message = jobj.getString("message");
                        if(!TextUtils.isEmpty(message) && message.equals("success")){
                            String result = jobj.getString("result");
                            // An empty result, or an empty access_token further down, also ends
                            // without a callback.
                            if(TextUtils.isEmpty(result)){
                                return;
                            }
                            JSONObject resultJson = new JSONObject(result);
                            String newAccessToken = resultJson.optString("access_token", "");
                            String refreshToken = resultJson.optString("refresh_token", "");
                            if(!TextUtils.isEmpty(newAccessToken)){
                                Analytics.getInstance().trackErrorWithCode("denglu", "refresh_sucesss", 0, message);
                                Logger2.log("refresh token save: ");
                                // The access token is saved first. The cookie sync below then
                                // receives both the new token and the value read back from
                                // storage.
                                AppConfig.getInstance().saveAccessToken(AppContext.getInstance().getContext(), newAccessToken);
                                // An empty refresh_token leaves the previously stored refresh
                                // token in place.
                                if(!TextUtils.isEmpty(refreshToken)){
                                    AppConfig.getInstance().saveRefreshToken(AppContext.getInstance().getContext(), refreshToken);
                                }
                                CookieUtils.syncCookies(newAccessToken, AppConfig.getInstance().getAccessToken(AppContext.getInstance().getContext()));
                                if(callback != null){
                                    callback.onSuccess(newAccessToken, refreshToken);
                                }
                            }
                        } else {
                            // A missing status reads as -1 and so triggers onNeedLogin. For
                            // example, {"message":"fail","status":401} asks for login and is
                            // tracked with 401, while status 0 or 200 produces no callback at all.
                            int statusCode = jobj.optInt("status", -1);
                            if((statusCode != 0) && (statusCode != 200)){
                                if(callback != null){
                                    callback.onNeedLogin();
                                }
                                Analytics.getInstance().trackErrorWithCode("denglu",
                                        "refresh_err_tologin",
                                        statusCode,
                                        message);
                            }
                        }
                    } catch (Exception e){
                        Analytics.getInstance().trackErrorWithCode("denglu",
                                "refresh_err",
                                0,
                                e.getMessage());
                    }
                }
            }
        });
    }
}
