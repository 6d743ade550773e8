package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.core.SignedInTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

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
}
