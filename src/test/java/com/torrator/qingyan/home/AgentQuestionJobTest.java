package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.intelligentagent.AgentListActivity;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.IntelligentAgentCenterActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** The agent a chat page is for, or the one "@" mentions, is the one the question goes to. */
public class AgentQuestionJobTest extends SignedInTest {
    private static final String PHONE = "13800001717";
    private static final String AGENT = "6601bb01bb01bb01bb01bb01";
    private static final String OTHER_AGENT = "6601bb02bb02bb02bb02bb02";
    private static final String PHONE_TWO_AGENTS = "13800002525";

    @Before
    public void noEarlierChat() {
        ChatDataUtil.instances.clear();
    }

    private List<Store.Conversation> conversations() {
        return server.store().conversations(server.store().user(PHONE).id);
    }

    /** The meta data the stand-in kept with the question, once it has kept it. */
    private JsonObject sent(String question) {
        synchronized (server.store()) {
            for (Store.Conversation c : conversations()) {
                for (JsonObject m : c.messages) {
                    JsonObject input = m.getAsJsonObject("input");
                    if (question.equals(input.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString())) {
                        return input.getAsJsonObject("meta_data");
                    }
                }
            }
            return null;
        }
    }

    @Test
    public void anAgentPagesQuestionIsFiledUnderTheAgent() throws Exception {
        signIn(PHONE);
        server.store().addAgent(AGENT, "地理老师", "讲地理");
        ask(AGENT, "尼罗河有多长");
        Store.Conversation asked = conversations().stream().filter(c -> c.title.equals("尼罗河有多长")).findFirst().get();
        assertEquals(AGENT, asked.assistantId);
    }

    /** Opens the agent on a new ChatPagerActivity from the agent center and asks it a question. */
    private ActivityController<ChatPagerActivity> ask(String agent, String question) throws Exception {
        IntelligentAgentCenterActivity center = Robolectric.buildActivity(IntelligentAgentCenterActivity.class).setup().get();
        center.callNative("homepage_to_detail_bot", "{\"assistant_id\":\"" + agent + "\"}");
        ActivityController<ChatPagerActivity> chat = Robolectric.buildActivity(ChatPagerActivity.class, shadowOf(center).getNextStartedActivity()).setup();
        HomeFragment[] page = new HomeFragment[1];
        waitUntil("the agent's chat page", () -> (page[0] = find(chat.get().getSupportFragmentManager().getFragments(), HomeFragment.class)) != null);
        page[0].callNative("jsBridgeReady", "");
        page[0].inputEditText.setText(question);
        page[0].sendButton.performClick();
        waitUntil("the agent's answer", () -> AssistantChatJobTest.answer(page[0]) != null);
        return chat;
    }

    @Test
    public void aSecondAgentOnTheSameKindOfPageGetsItsOwnConversation() throws Exception {
        signIn(PHONE_TWO_AGENTS);
        server.store().addAgent(AGENT, "诗词助手", "讲诗词");
        server.store().addAgent(OTHER_AGENT, "健身教练", "讲健身");
        ActivityController<ChatPagerActivity> first = ask(AGENT, "静夜思的作者是谁");
        first.get().finish();
        first.pause().stop().destroy();
        ask(OTHER_AGENT, "深蹲一组做几个");
        List<Store.Conversation> all = server.store().conversations(server.store().user(PHONE_TWO_AGENTS).id);
        waitUntil("both questions filed", () -> all.stream().mapToInt(c -> c.messages.size()).sum() == 2);
        assertEquals(1, all.stream().filter(c -> c.title.equals("静夜思的作者是谁")).findFirst().get().messages.size());
        assertEquals(OTHER_AGENT, all.stream().filter(c -> c.title.equals("深蹲一组做几个")).findFirst().get().assistantId);
    }

    @Test
    public void typingAtOpensTheAgentListAndTheQuestionMentionsTheChosenAgent() throws Exception {
        signIn(PHONE);
        HomeFragment page = AssistantChatJobTest.ask("什么是光合作用");
        waitUntil("the first answer", () -> AssistantChatJobTest.answer(page) != null);

        page.inputEditText.setText("@");
        Intent open = shadowOf(page.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(AgentListActivity.class.getName(), open.getComponent().getClassName());
        AgentListActivity list = Robolectric.buildActivity(AgentListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_agent_list);
        View[] video = new View[1];
        waitUntil("the video agent's row", () -> {
            for (int i = 0; i < rows.getChildCount() && video[0] == null; i++) {
                video[0] = AssistantChatJobTest.findText(rows.getChildAt(i), "视频") != null ? rows.getChildAt(i) : null;
            }
            return video[0] != null;
        });
        video[0].performClick();
        shadowOf(page.requireActivity()).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", page.inputEditText.getText().toString());
        assertEquals(View.VISIBLE, page.actionBarLayout.getVisibility());
        assertEquals("视频", page.subtitleText.getText().toString());

        page.inputEditText.setText("拍一段海浪");
        page.sendButton.performClick();
        waitUntil("the question with its mention", () -> sent("拍一段海浪") != null);
        assertEquals(Store.VIDEO_ASSISTANT, sent("拍一段海浪").get("mention_assistant_id").getAsString());
    }
}
