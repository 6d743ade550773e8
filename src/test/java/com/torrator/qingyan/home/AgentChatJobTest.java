package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An agent opened from the agent center's page answers in its own chat page. */
public class AgentChatJobTest extends StandInTest {

    /** The agent center's web page opens an agent: its chat page, once the page's bridge is ready. */
    private HomeFragment openAgent() {
        server.store().addAgent("6601aa01aa01aa01aa01aa01", "翻译官", "中英互译");
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa01\"}");
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(ChatPagerActivity.class.getName(), open.getComponent().getClassName());

        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, open).setup().get();
        HomeFragment[] holder = new HomeFragment[1];
        waitUntil("the agent's chat page", () -> (holder[0] = AssistantChatJobTest.find(chat.getSupportFragmentManager().getFragments(), HomeFragment.class)) != null);
        HomeFragment page = holder[0];
        page.callNative("jsBridgeReady", "");
        return page;
    }

    @Test
    public void anAgentOpensFromTheAgentCenterAndAnswers() {
        HomeFragment page = openAgent();
        page.inputEditText.setText("  ");
        page.sendButton.performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

        page.inputEditText.setText("你好");
        page.sendButton.performClick();
        waitUntil("the agent's answer", () -> AssistantChatJobTest.answer(page) != null);
        String text = AssistantChatJobTest.answer(page).data.get(0).text;
        assertTrue(text, text.startsWith("你的问题是：**你好**"));
        assertEquals("6601aa01aa01aa01aa01aa01", page.assistantId);
    }
}
