package com.torrator.qingyan.core.widget;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.history.HistoryAdapter;
import com.torrator.qingyan.history.HistoryFragment;
import com.torrator.qingyan.history.HistroyData;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.util.AppConfig;

public class SharedViewsJobTest extends SignedInTest {

    private static HistoryFragment historyPane(HomePagerActivity home) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            Fragment pane = page.getChildFragmentManager().findFragmentById(R.id.fg_history_fragment);
            if (pane instanceof HistoryFragment) {
                return (HistoryFragment) pane;
            }
        }
        return null;
    }

    private static boolean lists(RecyclerView list, String title) {
        for (Object row : ((HistoryAdapter) list.getAdapter()).getHistoryDataList()) {
            HistroyData data = (HistroyData) row;
            if (data.xiaoZhiHistoryData != null && title.equals(data.xiaoZhiHistoryData.title)) {
                return true;
            }
        }
        return false;
    }

    /** A finger pulls the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16L * i, MotionEvent.ACTION_MOVE, x, 5 + 40 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 405, 0));
        // The spinner then glides into place and tells the listener when its animation ends, which a
        // device learns while drawing it; Robolectric draws nothing, so the end is told here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
    }

    @Test
    public void pullingTheHistoryListRefreshesIt() throws Exception {
        signIn("13800005004");
        String user = AppConfig.getInstance().getUserId();
        server.store().addConversation(user, "周末去哪儿玩");
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        HistoryFragment history = historyPane(home);
        RecyclerView list = history.requireView().findViewById(R.id.rv_history);
        waitUntil("the history list", () -> lists(list, "周末去哪儿玩"));

        // Meanwhile the user chatted on another device.
        server.store().addConversation(user, "明天的天气");
        assertFalse(lists(list, "明天的天气"));
        pull(history.requireView().findViewById(R.id.swipe_refresh_layout));
        waitUntil("the refreshed list", () -> lists(list, "明天的天气"));
    }
}
