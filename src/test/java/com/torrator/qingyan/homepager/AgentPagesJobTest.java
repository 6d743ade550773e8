package com.torrator.qingyan.homepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.CommunityJobTest;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The agent chat pages that open an agent by the bot data they are handed, and chat with it. */
public class AgentPagesJobTest extends SignedInTest {

    private static HomeFragment page(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof HomeFragment && f.getView() != null) {
                return (HomeFragment) f;
            }
            HomeFragment inner = f.isAdded() ? page(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static ChatLeftData answer(HomeFragment page) {
        List<?> items = page.chatAdapter2.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ChatLeftData && ((ChatLeftData) items.get(i)).data != null && ((ChatLeftData) items.get(i)).isEnd) {
                return (ChatLeftData) items.get(i);
            }
        }
        return null;
    }

    /** The agent's chat page the activity routed to, once its bridge is ready: the question sent, the answer awaited. */
    private static HomeFragment ask(FragmentActivity activity, String question) {
        HomeFragment[] holder = new HomeFragment[1];
        waitUntil("the agent's chat page", () -> (holder[0] = page(activity.getSupportFragmentManager().getFragments())) != null);
        HomeFragment chat = holder[0];
        chat.callNative("jsBridgeReady", "");
        chat.inputEditText.setText(question);
        chat.sendButton.performClick();
        waitUntil("the agent's answer", () -> answer(chat) != null);
        String text = answer(chat).data.get(0).text;
        assertTrue(text, text.startsWith("你的问题是：**" + question + "**"));
        return chat;
    }

    @Test
    public void theDarkModePageOpensAnAgentAndAnswers() throws Exception {
        signIn("13800009461");
        server.store().addAgent("6601aa01aa01aa01aa01aa02", "夜读", "陪你夜读");
        String botData = "{\"assistant_id\":\"6601aa01aa01aa01aa01aa02\",\"name\":\"夜读\"}";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatPagerDarkModeActivity.class).putExtra("bot_data", botData);
        Robolectric.buildActivity(ChatPagerDarkModeActivity.class, open).setup();
        waitUntil("the page's refusal of an unknown entry", () -> "进入智能体失败！".equals(ShadowToast.getTextOfLatestToast()));

        open.putExtra("bot_key", "from_tool_center_to_bot");
        ChatPagerDarkModeActivity activity = Robolectric.buildActivity(ChatPagerDarkModeActivity.class, open).setup().get();
        HomeFragment chat = ask(activity, "你好");
        assertEquals("6601aa01aa01aa01aa01aa02", chat.assistantId);
    }

    @Test
    public void theSeaPaiPageOpensAnAgentAndAnswers() throws Exception {
        signIn("13800009462");
        server.store().addAgent("6601aa01aa01aa01aa01aa03", "海拍", "拍照讲题");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SeaPaiPageActivity.class).putExtra("bot_data", "{assistant_id");
        Robolectric.buildActivity(SeaPaiPageActivity.class, open).setup();
        waitUntil("the page's refusal of broken bot data", () -> "进入智能体失败！".equals(ShadowToast.getTextOfLatestToast()));

        open.putExtra("bot_data", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa03\",\"name\":\"海拍\"}");
        SeaPaiPageActivity activity = Robolectric.buildActivity(SeaPaiPageActivity.class, open).setup().get();
        assertEquals("6601aa01aa01aa01aa01aa03", ask(activity, "拍照").assistantId);
    }

    @Test
    public void aGuestOpeningAnAgentThatNeedsAnAccountGetsTheLoginPageOnly() throws Exception {
        server.store().addAgent("676411c38945bbc58a905d31", "海拍", "拍照讲题");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SeaPaiPageActivity.class)
                .putExtra("bot_data", "{\"assistant_id\":\"676411c38945bbc58a905d31\",\"name\":\"海拍\"}");
        SeaPaiPageActivity activity = Robolectric.buildActivity(SeaPaiPageActivity.class, open).setup().get();
        waitUntil("the page's close", activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The agent's answer from the backend opens no chat page behind the login page.
        long end = System.currentTimeMillis() + 3000;
        waitUntil("the backend's time to answer", () -> System.currentTimeMillis() > end || page(activity.getSupportFragmentManager().getFragments()) != null);
        assertNull(page(activity.getSupportFragmentManager().getFragments()));
    }

    @Test
    public void theAgentCenterGivesTheTokenOnlyToThePagesOfItsOwnHost() throws Exception {
        signIn("13822000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IntelligentAgentCenterActivity.class)
                .putExtra("intelligent_agent_type", "intelligent_agent_search_type");
        IntelligentAgentCenterActivity own = Robolectric.buildActivity(IntelligentAgentCenterActivity.class,
                new Intent(open).putExtra("url", server.baseUrl() + "agentcenter")).setup().get();
        own.callNative("get_token", "");
        assertTrue(CommunityJobTest.tokenGiven(own.webView.getWebView()));

        IntelligentAgentCenterActivity foreign = Robolectric.buildActivity(IntelligentAgentCenterActivity.class,
                new Intent(open).putExtra("url", server.baseUrl().replace("127.0.0.1", "localhost") + "agentcenter")).setup().get();
        foreign.callNative("get_token", "");
        assertFalse(CommunityJobTest.tokenGiven(foreign.webView.getWebView()));
    }
}
