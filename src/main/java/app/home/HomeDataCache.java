package app.home;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContext;
import app.util.JsonUtils;

import com.torrator.qingyan.bean.HomeMainData;
import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.MainItemLogoData;

/**
 * The last home data (logo and assistant list) that was loaded, kept in SharedPreferences so the
 * home page can show it at once on the next start and refresh it afterwards.
 */
public final class HomeDataCache {
    private static final String PREFS = "home_data_cache";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_AGENT = "agent";

    private HomeDataCache() {
    }

    /**
     * Null until something was saved. A part never saved stays null in the result.
     */
    public static HomeMainData get() {
        SharedPreferences prefs = prefs();
        String logo = prefs.getString(KEY_LOGO, null);
        String agent = prefs.getString(KEY_AGENT, null);
        if (logo == null && agent == null) {
            return null;
        }
        HomeMainData data = new HomeMainData();
        try {
            if (logo != null) {
                data.mainItemLogoData = JsonUtils.fromJson(logo, MainItemLogoData.class);
            }
            if (agent != null) {
                data.mainItemAgentData = JsonUtils.fromJson(agent, MainItemAgentData.class);
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }

    public static void saveLogo(MainItemLogoData logo) {
        prefs().edit().putString(KEY_LOGO, JsonUtils.toJson(logo)).apply();
    }

    public static void saveAgent(MainItemAgentData agent) {
        prefs().edit().putString(KEY_AGENT, JsonUtils.toJson(agent)).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
