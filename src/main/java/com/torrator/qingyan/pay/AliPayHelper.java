/*
 * Runs an Alipay payV2 request off the main thread and reports the outcome through a Handler.
 * payAsync builds the Handler, then starts a thread that calls executePay, which blocks on the SDK
 * call and posts the result map tagged with SDK_PAY_FLAG. The Handler parses that map and notifies
 * the callback. The no-argument Handler constructor binds to the calling thread's Looper, so
 * payAsync must be called from a thread that has one, such as the main thread.
 */
package com.torrator.qingyan.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import payresult.PayResult;
import payresult.PayV2Result;

public abstract class AliPayHelper {

    /**
     * Values for msg.what that tell the handler's cases apart; executePay only ever sends
     * SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Caller hook run on the Handler's thread after a payment attempt.
     */
    public interface PayCallback {
        void onSuccess();
    }

    public static void payAsync(String orderInfo, String payChannel, Activity activity, PayCallback callback) {
        @SuppressLint("HandlerLeak")
        Handler mHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // msg.obj is the Map that executePay stored, so this unchecked cast holds
                        // for messages sent by executePay.
                        PayV2Result payResult = new PayV2Result((Map<String, String>) msg.obj);
                        payResult.parseResult();
                        String resultStatus = payResult.getResultStatus();
                        // Both outcomes notify the callback.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // A null callback is allowed and just skips notification.
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                        break;
                    }
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);
                        String resultStatus = payResult.getResultStatus();
                        // The authorization result is not acted on.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            TextUtils.equals(payResult.getResultCode(), "200");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Run the payment on a background thread; the result comes back through the handler.
        Runnable payRunnable = () -> executePay(activity, orderInfo, mHandler);

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Blocks the calling thread until the SDK returns, so it must not run on the main thread; the
     * Handler passed in decides which thread sees the result.
     */
    public static void executePay(Activity activity, String orderInfo, Handler handler) {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        // sendMessage queues the result on the Handler's Looper thread.
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
