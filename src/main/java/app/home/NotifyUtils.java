/*
 * Fetches notification data from the server and rebroadcasts it inside the app through
 * LocalBroadcastManager. Receivers must register for the same action string and read the data from
 * the "message_data" extra. A failed request sends nothing.
 */
package app.home;

import android.content.Intent;
import android.util.Log;

import com.torrator.qingyan.bean.NotificationData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppContext;

public abstract class NotifyUtils {
    public static void broadcastNotification() {
        AMServer.getNotification(new AMRetrofitCallback<NotificationData>() {
            @Override
            public void success(NotificationData data) {
                // 要发送的数据对象
                Log.d("NotifyUtil", "success: 发送广播");
                Intent intent = new Intent("action_local_broadcast");
                intent.putExtra("message_data", data);
                // Uses the application-wide context, so the broadcast does not depend on which
                // screen started the request.
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }
}
