package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat page's "new conversation": the next question starts a conversation of its own on an emptied page. */
public class NewConversationJobTest extends SignedInTest {

    @Test
    public void theNextQuestionStartsANewConversation() throws Exception {
        signIn("13800000019");
        HomeFragment page = AssistantChatJobTest.ask("什么是光合作用");
        waitUntil("the first answer", () -> AssistantChatJobTest.answer(page) != null);

        page.callNative("add_new_session_danger", "");
        page.inputEditText.setText("什么是引力");
        page.sendButton.performClick();
        waitUntil("the second answer", () -> AssistantChatJobTest.answer(page) != null
                && AssistantChatJobTest.answer(page).data.get(0).text.contains("什么是引力"));

        String user = server.store().user("13800000019").id;
        assertEquals(2, server.store().conversations(user).size());
        List<?> items = page.chatAdapter2.getItems();
        assertEquals("[什么是引力]", items.stream().filter(i -> i instanceof ChatRightData)
                .map(i -> ((ChatRightData) i).text).collect(Collectors.toList()).toString());
        assertTrue(items.stream().filter(i -> i instanceof ChatLeftData).count() == 1);
    }

    @Test
    public void theAgentPageMenusNewConversationEmptiesThePage() throws Exception {
        signIn("13800000020");
        server.store().addAgent("6601aa01aa01aa01aa01aa03", "地理老师", "讲地理");
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"6601aa01aa01aa01aa01aa03\"}");
        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ChatGLMIntelligentAgentFragment[] holder = new ChatGLMIntelligentAgentFragment[1];
        waitUntil("the agent page", () -> (holder[0] = find(chat.getSupportFragmentManager().getFragments(), ChatGLMIntelligentAgentFragment.class)) != null);
        ChatGLMIntelligentAgentFragment page = holder[0];
        page.callNative("jsBridgeReady", "");
        waitUntil("the agent", () -> page.intelligentAgent != null);
        page.inputEditText.setText("非洲有哪三条河");
        page.sendButton.performClick();
        waitUntil("the first answer", () -> AssistantChatJobTest.answer(page) != null);

        page.moreLayout.performClick();
        waitUntil("the more menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bot_new_session).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.chatAdapter2.getItems().isEmpty());

        page.inputEditText.setText("贝加尔湖有多深");
        page.sendButton.performClick();
        waitUntil("the second answer", () -> AssistantChatJobTest.answer(page) != null
                && AssistantChatJobTest.answer(page).data.get(0).text.contains("贝加尔湖有多深"));
        assertEquals(2, server.store().conversations(server.store().user("13800000020").id).size());
        assertEquals("[贝加尔湖有多深]", page.chatAdapter2.getItems().stream().filter(i -> i instanceof ChatRightData)
                .map(i -> ((ChatRightData) i).text).collect(Collectors.toList()).toString());
    }
}
