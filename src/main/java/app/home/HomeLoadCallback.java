package app.home;

import com.torrator.qingyan.bean.HomeMainData;

/**
 * Result of HomeDataLoader.loadHome, delivered on the main thread.
 */
public interface HomeLoadCallback {
    void onSuccess(HomeMainData data);

    void onFailure(String errorMsg);
}
