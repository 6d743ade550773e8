package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.agent.DeserializerUtilsKt;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;
import com.torrator.qingyan.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The agent page's "more" menu shares the agent through AgentManagerDialogFragment. */
public class AgentManagerJobTest extends SignedInTest {

    private static void shareFromMenu(ChatGLMIntelligentAgentFragment page) {
        page.showMoreMenu();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_agent_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAgentIsSharedFromItsPageMenu() throws Exception {
        server.store().addAgent("6601aa01aa01aa01aa01aa02", "翻译官", "中英互译");
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa02\"}");
        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ChatGLMIntelligentAgentFragment[] page = new ChatGLMIntelligentAgentFragment[1];
        waitUntil("the agent page", () -> (page[0] = AssistantChatJobTest.find(chat.getSupportFragmentManager().getFragments(),
                ChatGLMIntelligentAgentFragment.class)) != null);
        page[0].callNative("jsBridgeReady", "");
        waitUntil("the agent", () -> page[0].intelligentAgent != null);

        shareFromMenu(page[0]);
        assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        signIn("13800009501");
        shareFromMenu(page[0]);
        AgentManagerDialogFragment dialog = (AgentManagerDialogFragment) page[0].getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AgentManagerDialogFragment).findFirst().orElse(null);
        RecyclerView panel = dialog.twoPanelRecycler;
        android.view.View[] copy = new android.view.View[1];
        waitUntil("the copy-link entry", () -> {
            panel.scrollToPosition(1);
            for (int i = 0; i < panel.getChildCount(); i++) {
                if ("复制链接".contentEquals(((TextView) panel.getChildAt(i).findViewById(R.id.tv_agent_share_name)).getText())) {
                    copy[0] = panel.getChildAt(i);
                }
            }
            return dialog.shareData != null && copy[0] != null;
        });
        copy[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        String link = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        try (java.io.InputStream web = new java.net.URL(link).openStream()) {
            assertTrue(link, new String(web.readAllBytes(), "UTF-8").contains("翻译官"));
        }
    }

    @Test
    public void anAssistantsChatModeComesBackFromItsJson() {
        Assistant assistant = new Gson().fromJson("{\"assistant_id\":\"a-1\",\"show_status\":\"\",\"chat_mode\":\"engine_ppt\"}", Assistant.class);
        JsonObject page = new JsonObject();
        page.add("assistant_info", JsonParser.parseString(assistant.toJSON().toString()));
        assertEquals("engine_ppt", DeserializerUtilsKt.getAssistant(page, "assistant_info").getChat_mode());
    }
}
