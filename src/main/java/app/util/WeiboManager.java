/*
 * Holds the process-wide Weibo SDK handle and wraps login and sharing around it. register must run
 * first: it builds the AuthInfo, creates wbApi and registers the app, and until then authorize and
 * shareToWeibo do nothing. A successful authorize stores the access token through
 * AccessTokenHelper. isAuthorized later reads that token back to decide whether the session is
 * still valid.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import logging.Logger2;

public abstract class WeiboManager {
    private static final String TAG = "com.torrator.qingyan.common.WeiboManager";

    /**
     * Null until register runs; authorize and shareToWeibo check it before every call.
     */
    public static IWBAPI wbApi;

    /** The request code with which the SDK starts its share page for a result. */
    public static final int SHARE_REQUEST_CODE = 10001;

    public static void register(Context context) {
        // The arguments are the app key, the redirect URL and the comma-separated scope list of
        // permissions to request.
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
                                            "https://api.weibo.com/oauth2/default.html",
                                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                WeiboManager.wbApi = WBAPIFactory.createWBAPI(context);
        WeiboManager.wbApi.registerApp(context, authInfo, new SdkListener() {
                    @Override
            public void onInitSuccess() {
                        Logger2.d(TAG, "onSuccess:新浪微博");
                    }

            @Override
            public void onInitFailure(Exception e) {
                Logger2.e(TAG, "onInitFailure:新浪微博", e);
            }
        });
    }

    /**
     * With no registered wbApi the call returns without touching listener. On cancel or error,
     * listener is not called either; only cancel shows a toast.
     */
    public static void authorize(Activity activity, final ShareUtil.ShareListener listener) {
        if (WeiboManager.wbApi != null) {
            // isWeiboLogin is cleared on every outcome. listener.onReady runs only after the
            // token has been saved.
            WeiboManager.wbApi.authorizeClient(activity, new WbAuthListener() {
                @Override
                public void onComplete(Oauth2AccessToken token) {
                    AppConfig.getInstance().isWeiboLogin = false;
                    // The token is written before onReady, so listener code can already see it
                    // through isAuthorized.
                    AccessTokenHelper.writeAccessToken(activity, token);
                    listener.onReady();
                    Logger2.d(TAG, "授权成功");
                }
                
                @Override
                public void onCancel() {
                    Logger2.d(TAG, "取消授权");
                    AppConfig.getInstance().isWeiboLogin = false;
                    ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "取消授权权限");
                }

                @Override
                public void onError(UiError error) {
                    AppConfig.getInstance().isWeiboLogin = false;
                    Logger2.d(TAG, "授权失败");
                }
            });
        }
    }

    /**
     * True only if a token is stored and the SDK reports its session as valid; storage is read on
     * each call.
     */
    public static boolean isAuthorized() {
        Oauth2AccessToken token = AccessTokenHelper.readAccessToken(AppContext.getInstance().getContext());
        return token != null && token.isSessionValid();
    }

    /**
     * onShareSuccess fires as soon as shareMessage returns, without waiting for the share page's
     * result. isSingle is passed to the SDK unchanged.
     */
    public static void shareToWeibo(Activity activity, WeiboMultiMessage multiMessage, boolean isSingle, ShareUtil.ShareListener listener) {
        if (WeiboManager.wbApi != null) {
            WeiboManager.wbApi.shareMessage(activity, multiMessage, isSingle);
            if (listener != null) {
                listener.onShareSuccess();
            }
        }
    }
}
