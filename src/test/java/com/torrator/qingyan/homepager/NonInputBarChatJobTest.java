package com.torrator.qingyan.homepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The teacher-tools agent (the app's own fixed id) opens from the agent center in its web chat page, whose menu pins it to the home page. */
public class NonInputBarChatJobTest extends SignedInTest {
    private static final String TEACHER_TOOLS = "698aaaa58a99e0685622d5bc";

    @Test
    public void theTeacherToolsPageOpensFromTheAgentCenterAndPinsItOnceSignedIn() throws Exception {
        server.store().addAgent(TEACHER_TOOLS, "教师工具", "备课、出题、批改");
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"" + TEACHER_TOOLS + "\"}");
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(ChatPagerNonInputBarActivity.class.getName(), open.getComponent().getClassName());

        ChatPagerNonInputBarActivity page = Robolectric.buildActivity(ChatPagerNonInputBarActivity.class, open).setup().get();
        String url = shadowOf(page.webView.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "gdetail/" + TEACHER_TOOLS));
        waitUntil("the agent's title", () -> "教师工具".equals(page.titleView.getText().toString()));
        assertEquals("assistant_" + TEACHER_TOOLS, page.agentKey);

        // A guest's pin sends them to sign in.
        page.moreButton.performClick();
        page.morePopupWindow.getContentView().findViewById(R.id.tv_intelligent_agent_top).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        signIn("13800009811");
        page.moreButton.performClick();
        page.morePopupWindow.getContentView().findViewById(R.id.tv_intelligent_agent_top).performClick();
        waitUntil("the pin", () -> server.store().user("13800009811").topAgents.contains(TEACHER_TOOLS));
        waitUntil("the pin's toast", () -> "已固定到首页".equals(ShadowToast.getTextOfLatestToast()));
        page.moreButton.performClick();
        TextView pin = page.morePopupWindow.getContentView().findViewById(R.id.tv_intelligent_agent_top);
        waitUntil("the pinned agent's menu", () -> "从首页移除".equals(pin.getText().toString()));
    }
}
