package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.history.search.SearchHistoryActivity;
import com.torrator.qingyan.homepager.ChatPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** A conversation asked on the home chat, found again in the side pane's history: opened, and searched. */
public class ChatHistoryJobTest extends SignedInTest {
    private FragmentActivity home;

    @Before
    public void noEarlierChat() {
        ChatDataUtil.instances.clear();
    }

    /** Asks the question on the home chat, then opens the home screen again and waits for its row in the side pane. */
    private View askedRow(String phone, String question) throws Exception {
        signIn(phone);
        HomeFragment asked = AssistantChatJobTest.ask(question);
        waitUntil("the answer", () -> AssistantChatJobTest.answer(asked) != null);
        home = AssistantChatJobTest.openHome().requireActivity();
        RecyclerView rv = home.findViewById(R.id.rv_history);
        View[] row = new View[1];
        waitUntil("the row", () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_history_item_text)).getText().toString().contains(question)) {
                    row[0] = rv.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the row in the side pane and opens the chat page it sends to, once its messages are in. */
    private HomeFragment opened(View row) {
        View tapped = row.findViewById(R.id.ll_xiaozhi_parent);
        long t = SystemClock.uptimeMillis();
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open;
        do {
            open = shadowOf(home).getNextStartedActivity();
        } while (!ChatPagerActivity.class.getName().equals(open.getComponent().getClassName()));

        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, open).setup().get();
        HomeFragment[] page = new HomeFragment[1];
        waitUntil("the chat page", () -> (page[0] = find(chat.getSupportFragmentManager().getFragments(), HomeFragment.class)) != null);
        page[0].callNative("jsBridgeReady", "");
        waitUntil("the conversation's messages", () -> AssistantChatJobTest.answer(page[0]) != null);
        return page[0];
    }

    @Test
    public void aConversationTappedInHistoryOpensWithItsMessages() throws Exception {
        HomeFragment page = opened(askedRow("13800009411", "非洲有哪三条河"));
        assertTrue(page.chatAdapter2.getItems().stream().anyMatch(i -> i instanceof ChatRightData && "非洲有哪三条河".equals(((ChatRightData) i).text)));
        assertTrue(AssistantChatJobTest.answer(page).data.get(0).text.contains("非洲有哪三条河"));
    }

    @Test
    public void aKeptAnswerThatCalledAnApiToolOpensWithTheToolsCardAndItsResult() throws Exception {
        View row = askedRow("13800009413", "杭州天气怎么样");
        // The kept answer: the model called the weather function, then the tool's result came back.
        JsonObject output = server.store().conversations(server.store().user("13800009413").id).get(0).messages.get(0).getAsJsonObject("output");
        output.add("parts", JsonParser.parseString("[{\"role\":\"assistant\",\"status\":\"finish\",\"meta_data\":{\"toolCallRecipient\":\"function\"},"
                + "\"content\":[{\"type\":\"tool_calls\",\"tool_calls\":{\"name\":\"天气查询\",\"arguments\":\"tool_call(city='杭州')\"}}]},"
                + "{\"role\":\"tool\",\"status\":\"finish\",\"meta_data\":{},\"content\":[{\"type\":\"function_result\",\"content\":\"杭州 晴 20度\"}]}]"));
        HomeFragment page = opened(row);

        ArrayList<View> shown = new ArrayList<>();
        waitUntil("the tool's card", () -> {
            page.requireView().findViewsWithText(shown, "天气查询", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertEquals(R.id.tv_tools_tile, shown.get(0).getId());

        // A tap on the card's header unfolds its details; the list binds the card again.
        ((View) shown.get(0).getParent()).performClick();
        View[] card = new View[1];
        waitUntil("the unfolded card", () -> {
            shown.clear();
            page.requireView().findViewsWithText(shown, "天气查询", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty() && (card[0] = (View) shown.get(0).getParent().getParent()).findViewById(R.id.api_argument_result).getVisibility() == View.VISIBLE;
        });
        assertEquals("杭州 晴 20度", ((TextView) card[0].findViewById(R.id.tv_argument_result)).getText().toString());
        card[0].findViewById(R.id.tv_result_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) page.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("杭州 晴 20度", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aKeptAnswerEndingWithATableOpensWithTheWholeTable() throws Exception {
        View row = askedRow("13800009415", "非洲最长的河");
        JsonObject output = server.store().conversations(server.store().user("13800009415").id).get(0).messages.get(0).getAsJsonObject("output");
        output.add("parts", JsonParser.parseString("[{\"role\":\"assistant\",\"status\":\"finish\",\"meta_data\":{},"
                + "\"content\":[{\"type\":\"text\",\"text\":\"如下：\\n\\n|河|长度|\\n|---|---|\\n|尼罗河|6650|\"}]}]"));
        HomeFragment page = opened(row);

        ChatTextData table = null;
        for (Object part : AssistantChatJobTest.answer(page).data) {
            if (part instanceof ChatTextData && ((ChatTextData) part).isTableBlockStart) {
                table = (ChatTextData) part;
            }
        }
        assertEquals("|河|长度|\n|---|---|\n|尼罗河|6650|", table.text);
    }

    @Test
    public void aSearchHitShowsAReadableTime() throws Exception {
        askedRow("13800009412", "贝加尔湖有多深");
        home.findViewById(R.id.iv_search).performClick();
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!SearchHistoryActivity.class.getName().equals(intent.getComponent().getClassName()));
        SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.etInput);
        input.setText("贝加尔湖");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rcvSearch);
        waitUntil("the hit", () -> results.getChildCount() == 1);

        String time = ((TextView) results.getChildAt(0).findViewById(R.id.tvTime)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void aKeptAnswerThatSearchedTheWebOpensWhenItsResultHasNoDetails() throws Exception {
        View row = askedRow("13800009414", "杭州今天下雨吗");
        // The kept answer: a web search, its result without meta_data, then the answer's text.
        JsonObject output = server.store().conversations(server.store().user("13800009414").id).get(0).messages.get(0).getAsJsonObject("output");
        output.add("parts", JsonParser.parseString("[{\"role\":\"assistant\",\"status\":\"finish\",\"content\":[{\"type\":\"tool_calls\","
                + "\"tool_calls\":{\"name\":\"browser\",\"arguments\":\"search(\\\"杭州天气\\\")\"}}]},"
                + "{\"role\":\"tool\",\"status\":\"finish\",\"content\":[{\"type\":\"browser_result\"}]},"
                + "{\"role\":\"assistant\",\"status\":\"finish\",\"content\":[{\"type\":\"text\",\"text\":\"杭州今天晴。\"}]}]"));
        HomeFragment page = opened(row);
        waitUntil("the answer's text", () -> AssistantChatJobTest.findText(page.chatRecyclerView, "杭州今天晴") != null);
    }
}
