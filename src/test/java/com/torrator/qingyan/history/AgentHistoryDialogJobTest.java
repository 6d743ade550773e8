package com.torrator.qingyan.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.dialog.GradeSelectDialog;
import com.torrator.qingyan.home.intelligentagent.HaiPaiChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/** The HaiPai agent page's history (ZhiqiAgentHistoryDialogFragment): the agent's conversations, one opened. */
public class AgentHistoryDialogJobTest extends SignedInTest {
    private static final String HAIPAI = "67ee225520cd1a7a37a0d8d4";

    private static HaiPaiChatGLMIntelligentAgentFragment page(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof HaiPaiChatGLMIntelligentAgentFragment && f.getView() != null) {
                return (HaiPaiChatGLMIntelligentAgentFragment) f;
            }
            HaiPaiChatGLMIntelligentAgentFragment inner = f.isAdded() ? page(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void theAgentPageMenuListsItsConversationsAndOpensOne() throws Exception {
        signIn("13800009451");
        String userId = server.store().user("13800009451").id;
        server.store().addAgent(HAIPAI, "学习助手", "陪你学习");
        Store.Conversation mine = server.store().addConversation(userId, HAIPAI, "三角函数复习");
        server.store().addConversation(userId, "和助手聊的别的");
        // As HomePagerActivity.routeAssistantOpen opens an agent of this model; the page's agent code
        // (HomeFragment.parseArgument's "model_pds") names the agent whose history the menu lists.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HaiPaiChatPagerActivity.class)
                .putExtra("bot_data", "{\"assistant_id\":\"" + HAIPAI + "\",\"name\":\"学习助手\",\"enabled\":true,"
                        + "\"model_pds\":\"assistant_" + HAIPAI + "\"}");
        HaiPaiChatPagerActivity activity = Robolectric.buildActivity(HaiPaiChatPagerActivity.class, open).setup().get();
        HaiPaiChatGLMIntelligentAgentFragment[] page = new HaiPaiChatGLMIntelligentAgentFragment[1];
        waitUntil("the agent page", () -> (page[0] = page(activity.getSupportFragmentManager().getFragments())) != null);

        page[0].callNative("welcome_history_post_id", "{\"sessionId\":\"" + mine.id + "\"}"); // the web page names the open one
        page[0].getView().findViewById(R.id.layout_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_bot_history_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ZhiqiAgentHistoryDialogFragment dialog = (ZhiqiAgentHistoryDialogFragment) page[0].getChildFragmentManager()
                .findFragmentByTag("zhiqi_agent_history");
        RecyclerView rv = dialog.requireDialog().findViewById(R.id.rv_history);
        waitUntil("the agent's one conversation", () -> rv.getChildCount() == 1 && "三角函数复习".equals(
                ((TextView) rv.getChildAt(0).findViewById(R.id.tv_history_item_text)).getText().toString().trim()));

        View row = rv.getChildAt(0).findViewById(R.id.ll_xiaozhi_parent);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.performLongClick();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_history_delete).performClick();
        waitUntil("the refusal", () -> dialog.getString(R.string.delete_current_history_tips).equals(ShadowToast.getTextOfLatestToast()));

        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat;
        do {
            chat = shadowOf(activity).getNextStartedActivity();
        } while (!ChatPagerActivity.class.getName().equals(chat.getComponent().getClassName()));
        assertEquals("history_record_to_bot_details", chat.getStringExtra("bot_key"));
        assertTrue(chat.getStringExtra("bot_data").contains(mine.id));
    }

    @Test
    public void aPupilWithNoGradeIsAskedForItOnce() throws Exception {
        signIn("13800009452");
        server.store().addAgent(HAIPAI, "学习助手", "陪你学习");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HaiPaiChatPagerActivity.class)
                .putExtra("bot_data", "{\"assistant_id\":\"" + HAIPAI + "\",\"name\":\"学习助手\",\"enabled\":true,"
                        + "\"model_pds\":\"assistant_" + HAIPAI + "\"}");
        HaiPaiChatPagerActivity activity = Robolectric.buildActivity(HaiPaiChatPagerActivity.class, open).setup().get();
        HaiPaiChatGLMIntelligentAgentFragment[] page = new HaiPaiChatGLMIntelligentAgentFragment[1];
        waitUntil("the agent page", () -> (page[0] = page(activity.getSupportFragmentManager().getFragments())) != null);

        // The page asks for the saved grade twice (view created, resumed); with none saved, one grade dialog opens.
        waitUntil("the grade dialog", () -> gradeDialogs(page[0]) > 0);
        long end = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, gradeDialogs(page[0]));
    }

    private static long gradeDialogs(Fragment page) {
        page.getChildFragmentManager().executePendingTransactions();
        return page.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof GradeSelectDialog).count();
    }
}
