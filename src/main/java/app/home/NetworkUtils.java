/*
 * Queries connectivity state through the system ConnectivityManager and WifiManager. It answers
 * whether any active network is usable and whether the active network is Wi-Fi, and only in the
 * Wi-Fi case it gives a signal level.
 */
package app.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public abstract class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing connectivity service is reported as not connected rather
        // than thrown.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Only the active network's type counts, so Wi-Fi that is joined but not the active
            // network reports false.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // 连接的是WiFi网络，即WiFi已连接
                return true;
            } else {
                // 连接的是其他类型的网络（移动网络、以太网等）
                activeNetworkInfo.getType();
            }
        }
        // 未连接WiFi
        return false;
    }


    /**
     * @return WiFi 信号等级（0-4），未连接 WiFi 时返回 -1
     */
    public static int getWifiSignalLevel(Context context) {
        if (isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return -1;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The RSSI is mapped into 5 buckets, giving 0 to 4, while -1 means there is no Wi-Fi
            // or no Wi-Fi service.
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        } else {
            // 未连接到WiFi，无法测量WiFi信号强度
            return -1;
        }
    }
}
