package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.home.intelligentagent.AIUIntelligentAgentFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The AIU agent page's role icon opens AiuRoleInfoDialogFragment with the role's info from the stand-in. */
public class AiuRoleInfoJobTest extends StandInTest {

    @Test
    public void theRoleIconShowsTheRoleInfo() {
        JsonObject agent = server.store().addAgent("6601cc01cc01cc01cc01cc01", "古风诗人", "以诗会友");
        agent.addProperty("role_id", 7);
        agent.addProperty("role_background", "生于盛唐，好游山水");
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot",
                "{\"assistant_id\":\"6601cc01cc01cc01cc01cc01\",\"page_type\":\"aiu\",\"role_id\":7,\"name\":\"古风诗人\"}");
        Intent open = shadowOf(center).getNextStartedActivity();
        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, open).setup().get();
        AIUIntelligentAgentFragment[] page = new AIUIntelligentAgentFragment[1];
        waitUntil("the AIU page", () -> (page[0] = AssistantChatJobTest.find(chat.getSupportFragmentManager().getFragments(),
                AIUIntelligentAgentFragment.class)) != null);

        // Before the role info has come, the icon opens nothing.
        page[0].aiuRoleIcon.performClick();
        assertEquals(null, page[0].getChildFragmentManager().findFragmentByTag("aiuRoleInfoDialogFragment"));
        page[0].callNative("jsBridgeReady", "");
        waitUntil("the role info", () -> page[0].aiuRoleInfo != null);
        page[0].aiuRoleIcon.performClick();

        Dialog dialog = ((AiuRoleInfoDialogFragment) page[0].getChildFragmentManager()
                .findFragmentByTag("aiuRoleInfoDialogFragment")).requireDialog();
        assertEquals("古风诗人", ((TextView) dialog.findViewById(R.id.tv_aiu_name)).getText().toString());
        assertEquals("以诗会友", ((TextView) dialog.findViewById(R.id.tv_aiu_summary_content)).getText().toString());
        assertEquals("生于盛唐，好游山水", ((TextView) dialog.findViewById(R.id.tv_aiu_role_background_content)).getText().toString());
    }
}
