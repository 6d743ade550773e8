package com.torrator.qingyan.voice;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.setting.timbre.TimbreSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReportRoutes;

/** An answer's read-aloud action reads it in the chosen voice; pause, resume, stop. */
public class ReadAloudJobTest extends SignedInTest {
    private static final String PHONE = "13800000072";

    @Test
    public void anAnswerIsReadInTheChosenVoice() throws Exception {
        signIn(PHONE);
        // the user chooses the official male voice in the settings
        TimbreSettingsActivity timbres = Robolectric.buildActivity(TimbreSettingsActivity.class).setup().get();
        waitUntil("the official voices", () -> voices(timbres).getChildCount() == 2);
        voices(timbres).getChildAt(1).performClick();
        waitUntil("the voice chosen", () -> "BV002_streaming".equals(server.store().user(PHONE).usingTimbre));
        timbres.finish();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HomePagerActivity> controller = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup();
        HomePagerActivity home = controller.get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].inputEditText.setText("什么是光合作用");
        main[0].sendButton.performClick();
        HomeChatFragment[] holder = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (holder[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && holder[0].homeFragment != null && holder[0].homeFragment.getView() != null);
        HomeFragment page = holder[0].homeFragment;
        page.callNative("jsBridgeReady", "");
        waitUntil("the whole answer", () -> answer(page) != null && answer(page).isEnd);
        View[] button = new View[1];
        waitUntil("the answer's read-aloud action", () -> (button[0] = readAloud(page.chatRecyclerView)) != null);
        String id = answer(page).messageId;

        int reports = ReportRoutes.reports().size();
        button[0].performClick();
        waitUntil("reading", () -> page.ttsPlayer.isPlaying(id));
        button[0].performClick();
        waitUntil("paused", () -> page.ttsPlayer.isPaused(id));
        waitUntil("read in the chosen voice", () -> ReportRoutes.reports().stream().skip(reports).anyMatch(r -> readIn(r, "BV002_streaming")));
        button[0].performClick();
        waitUntil("resumed", () -> page.ttsPlayer.isPlaying(id));
        controller.pause();
        waitUntil("stopped", () -> !page.ttsPlayer.isPlaying(id) && page.ttsPlayer.isCurrent(id));

        // the page asks to read an empty text: the code's own answer
        page.callNative("tts_action", "{\"id\":\"x\",\"text\":\"\"}");
        waitUntil("the toast", () -> "播报失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.ttsPlayer.isPlaying("x"));
    }

    /** The usage report the reader sends as it starts (its "ctid" is the voice it reads in). */
    private static boolean readIn(JsonObject report, String voice) {
        if (!report.has("data_list")) {
            return false;
        }
        for (JsonElement event : report.getAsJsonArray("data_list")) {
            JsonObject e = event.getAsJsonObject();
            if ("audio_volcano_start".equals(e.get("ct").getAsString()) && e.has("ctid") && voice.equals(e.get("ctid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static RecyclerView voices(TimbreSettingsActivity page) {
        RecyclerView rows = page.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.rv_timbre);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    private static View readAloud(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.ll_tts_play);
            if (button != null && button.isShown()) {
                return button;
            }
        }
        return null;
    }

    private static ChatLeftData answer(HomeFragment page) {
        List<?> items = page.chatAdapter2.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ChatLeftData) {
                return (ChatLeftData) items.get(i);
            }
        }
        return null;
    }
}
