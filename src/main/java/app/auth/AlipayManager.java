/*
 * Wraps Alipay SDK authorization and the launching of external links. auth rejects empty info,
 * then starts a new thread that runs authInTask, where the blocking authV2 call takes place. The
 * outcome is posted to the main looper and routed through notifySuccess or notifyError to the
 * AuthCallback. The two jump methods record in the shared static launchMode which kind of launch
 * was last started, and reset it to 0 when starting the activity throws.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import app.util.ToastUtils;

import java.net.URLEncoder;
import java.util.Map;

import logging.Logger2;

public abstract class AlipayManager {
    /**
     * Set to 1 by jumpToAlipay and to 2 by jumpToUrl before the activity starts, and back to 0 if
     * that start throws; the auth methods leave it untouched.
     */
    public static int launchMode;

    /**
     * Empty or null authInfo fails at once on the caller's thread. Otherwise the work moves to a
     * new thread because authInTask blocks until the SDK returns.
     */
    public static void auth(Activity activity, String authInfo, AuthCallback callback) {
        if (TextUtils.isEmpty(authInfo)) {
            if (callback != null) {
                callback.onFailure("authInfo 为空，请检查服务端生成逻辑");
            }
            return;
        }

        Runnable runnable = () -> {
            authInTask(activity, authInfo, callback);
        };
        new Thread(runnable).start();
    }

    /**
     * Runs on the thread started by auth. If authV2 returns null, the log line throws, so that
     * case is reported through notifyError rather than through the empty-result branch of
     * notifySuccess.
     */
    public static void authInTask(Activity activity, String authInfo, AuthCallback callback) {
        try {
            // 构造 AuthTask 对象
            AuthTask authTask = new AuthTask(activity);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            Logger2.d("AliAuth", "resultStatus=" + result.get("resultStatus") + ", result=" + result.get("result") + ", memo=" +result.get("memo"));
            // Both outcomes are posted to the main looper, so callback implementations run on the
            // UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                notifySuccess(callback, result);
            });
        } catch (Exception ex) {
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyError(callback, ex);
            });
        }
    }
    /**
     * Does nothing for a null callback. A null or empty map becomes onFailure instead of
     * onSuccess.
     */
    public static void notifySuccess(AuthCallback callback, Map<String, String> result) {
        if (callback != null) {
            if (result != null && !result.isEmpty()) {
                callback.onSuccess(result);
            } else {
                callback.onFailure("授权结果为空");
            }
        }
    }

    public static void notifyError(AuthCallback callback, Exception ex) {
        if (callback != null) {
            callback.onFailure("授权异常: " + ex.getMessage());
        }
    }

    public static void jumpToAlipay(Context context, String alipayUrl) {
        try {
            launchMode = 1;
            // 非 alipays:// 地址转换为支付宝内网页承载格式
            String finalUrl = !alipayUrl.startsWith("alipays")
                    ? "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(alipayUrl, "UTF-8")
                    : alipayUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastAsync("跳转失败");
            launchMode = 0;
        }
    }

    public static void jumpToUrl(Context context, String httpUrl) {
        try {
            launchMode = 2;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastAsync("跳转失败");
            launchMode = 0;
        }
    }


    public interface AuthCallback {
        void onSuccess(Map<String, String> result);
        void onFailure(String error);
    }

}
