package com.torrator.qingyan.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.history.search.SearchHistoryActivity;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The history side pane of the home screen: list, open, rename, pin and delete conversations. */
public class HistoryJobTest extends SignedInTest {
    private ActivityController<HomePagerActivity> controller;

    @After
    public void closeHome() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs in with a conversation held elsewhere, opens the home screen and waits for its row in the side pane. */
    private View rowOf(String phone, Store.Conversation[] conv, String title) throws Exception {
        signIn(phone);
        conv[0] = server.store().addConversation(server.store().user(phone).id, title);
        controller = Robolectric.buildActivity(HomePagerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return find(R.id.rv_history, R.id.tv_history_item_text, title);
    }

    private View find(int list, int text, String title) {
        RecyclerView rv = controller.get().findViewById(list);
        View[] row = new View[1];
        waitUntil("the row " + title, () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (((TextView) rv.getChildAt(i).findViewById(text)).getText().toString().contains(title)) {
                    row[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void menu(View row, int item) {
        row.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aConversationOfTheListOpens() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        View row = rowOf("13800009401", conv, "周末爬山计划");

        tap(row.findViewById(R.id.ll_xiaozhi_parent));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent chat;
        do {
            chat = shadowOf(controller.get()).getNextStartedActivity();
        } while (!ChatPagerActivity.class.getName().equals(chat.getComponent().getClassName()));
        assertEquals("history_record_to_bot_details", chat.getStringExtra("bot_key"));
        assertTrue(chat.getStringExtra("bot_data").contains(conv[0].id));
    }

    @Test
    public void renameRefusesAnEmptyNameThenRenames() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        View row = rowOf("13800009402", conv, "旧的名字");

        menu(row.findViewById(R.id.ll_xiaozhi_parent), R.id.ll_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.etInput);
        input.setText("");
        assertFalse(dialog.findViewById(R.id.tvFinish).isEnabled());
        input.setText("新的名字");
        dialog.findViewById(R.id.tvFinish).performClick();

        waitUntil("the new title", () -> "新的名字".equals(conv[0].title));
        find(R.id.rv_history, R.id.tv_history_item_text, "新的名字");
    }

    @Test
    public void theRenameDialogComesBackWhenTheScreenIsRebuilt() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        View row = rowOf("13823004303", conv, "转屏前的名字");
        menu(row.findViewById(R.id.ll_xiaozhi_parent), R.id.ll_rename);

        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.etInput) != null).findFirst().get();
        assertEquals("转屏前的名字", ((EditText) rename.findViewById(R.id.etInput)).getText().toString());
    }

    @Test
    public void aConversationIsDeleted() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        View row = rowOf("13800009403", conv, "要删的对话");
        menu(row.findViewById(R.id.ll_xiaozhi_parent), R.id.ll_batch_operate);
        assertFalse(controller.get().findViewById(R.id.ll_batch_delete).isEnabled()); // none chosen yet
        controller.get().findViewById(R.id.tv_cancel_edit).performClick();
        row = find(R.id.rv_history, R.id.tv_history_item_text, "要删的对话");

        menu(row.findViewById(R.id.ll_xiaozhi_parent), R.id.ll_history_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        waitUntil("the deletion", () -> server.store().conversations(conv[0].userId).isEmpty());
        waitUntil("the toast", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecentAgentIsPinned() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        rowOf("13800009404", conv, "和助手聊过");
        controller.get().findViewById(R.id.tv_renet_agent).performClick();
        View agent = find(R.id.rv_agent_history, R.id.iv_agent_title, "助手");

        menu(agent.findViewById(R.id.rl_agent_parent), R.id.ll_agent_top);

        waitUntil("the pin", () -> server.store().user("13800009404").topAgents.contains(Store.MAIN_ASSISTANT));
        waitUntil("the pin mark", () -> find(R.id.rv_agent_history, R.id.iv_agent_title, "助手")
                .findViewById(R.id.iv_agent_top).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFindsAConversationByItsText() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        rowOf("13800009405", conv, "周末爬山计划");
        controller.get().findViewById(R.id.iv_search).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SearchHistoryActivity.class.getName(), intent.getComponent().getClassName());
        SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.etInput);

        input.setText("潜水");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("no match", () -> search.getString(R.string.search_history_no_result)
                .equals(((TextView) search.findViewById(R.id.tvEmptyTips)).getText().toString()));
        input.setText("爬山");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rcvSearch);
        waitUntil("the match", () -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();

        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatPagerActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("bot_data").contains(conv[0].id));
    }

    @Test
    public void theAgentPageHistoryListsItsConversations() throws Exception {
        Store.Conversation[] conv = new Store.Conversation[1];
        rowOf("13800009406", conv, "助手里的旧对话");
        server.store().addConversation(conv[0].userId, "助手里的另一个");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatPagerActivity.class)
                .putExtra("bot_key", "history_record_to_bot_details")
                .putExtra("bot_data", "{\"assistant_id\":\"" + Store.MAIN_ASSISTANT + "\",\"id\":\"" + conv[0].id + "\"}");
        ChatPagerActivity chat = Robolectric.buildActivity(ChatPagerActivity.class, open).setup().get();
        com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment[] page = new com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment[1];
        waitUntil("the agent page", () -> (page[0] = find(chat.getSupportFragmentManager().getFragments(),
                com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment.class)) != null);

        page[0].callNative("welcome_history_post_id", "{\"sessionId\":\"" + conv[0].id + "\"}"); // the page's web page names the open one
        page[0].showMoreMenu();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bot_history_query).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HistoryDialogFragment dialog = (HistoryDialogFragment) page[0].getChildFragmentManager().findFragmentByTag("history");
        RecyclerView rv = dialog.requireDialog().findViewById(R.id.rv_history);
        waitUntil("both rows", () -> rv.getChildCount() == 2);

        for (int i = 0; i < 2; i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_history_item_text)).getText().toString().contains("助手里的旧对话")) {
                menu(rv.getChildAt(i).findViewById(R.id.ll_xiaozhi_parent), R.id.ll_history_delete);
            }
        }
        waitUntil("the refusal", () -> dialog.getString(R.string.delete_current_history_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store().conversations(conv[0].userId).size());
    }
}
