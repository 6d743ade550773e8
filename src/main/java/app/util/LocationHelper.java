package app.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import logging.Logger2;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定位辅助类，用于通过 LocationManager 获取单次定位结果，内置超时处理机制。
 * <p>
 * 该类监听 GPS 和 Network 定位信息，超时时间为 {@code TIMEOUT_MS} 毫秒。定位成功或失败最终只会触发一次回调。
 * </p>
 */
public class LocationHelper {
    /**
     * 定位回调接口，用于返回定位成功或错误信息。
     */
    public interface LocationCallback {
        /**
         * 定位成功时回调。
         *
         * @param location 定位结果
         */
        void onLocation(Location location);

        /**
         * 定位失败时回调。
         *
         * @param errorMessage 错误信息
         */
        void onError(String errorMessage);
    }

    private static final long TIMEOUT_MS = 10_000L;

    public LocationManager locationManager;
    public LocationListener locationListener;
    /**
     * compareAndSet on this flag lets only the first of fix and timeout report.
     */
    public final AtomicBoolean responded = new AtomicBoolean(false);

    public LocationHelper(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * 请求定位，成功或失败只触发一次回调。
     *
     * @param callback 定位结果回调接口
     */
    public void requestLocation(final LocationCallback callback) {
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                // After a fix, stopLocating has set locationListener to null, so a timeout that
                // fires later does nothing.
                if(locationListener != null){
                    if (responded.compareAndSet(false, true)) {
                        Logger2.debug("LocationUtil", "onLocationChanged: 获取失败，超时 " + android.os.Process.myPid());
                        stopLocating(LocationHelper.this);
                        callback.onError("Timeout: No location update within " + TIMEOUT_MS + "ms");
                    }
                }
            }
        };
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(locationListener != null){
                    if (responded.compareAndSet(false, true)) {
                        stopLocating(LocationHelper.this);
                        Logger2.debug("LocationUtil", "onLocationChanged:获取成功 " + android.os.Process.myPid());
                        callback.onLocation(location);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };
        // Updates are requested at most every 3000 ms with no minimum distance. If neither
        // provider is enabled, the only outcome is the timeout error after 10 seconds.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // This overload delivers callbacks on the calling thread's looper, so requestLocation
            // must be called from a thread that has a Looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
        }

        new Handler(Looper.getMainLooper()).postDelayed(timeoutTask, TIMEOUT_MS);
    }

    /**
     * 停止定位监听，释放资源。
     */
    public static void stopLocating(LocationHelper loc) {
        loc.removeLocationListener();
    }

    /**
     * Setting the listener to null makes repeated calls harmless and turns off the null guards in
     * both callbacks.
     */
    public final void removeLocationListener() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
