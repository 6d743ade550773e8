package com.torrator.qingyan.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;

/** The memory page (opened from the settings' memory entry): list, add, search and delete memories. */
public class MemoryJobTest extends SignedInTest {
    private ActivityController<MemoryManagerActivity> controller;

    @After
    public void closePage() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs in with the memories given kept by the server, opens the memory page as SettingFragment does. */
    private MemoryManagerActivity open(String phone, String... memories) throws Exception {
        signIn(phone);
        Store.User user = server.store().user(phone);
        for (String text : memories) {
            JsonObject m = new JsonObject();
            m.addProperty("id", "m-" + text.hashCode());
            m.addProperty("memory", text);
            user.memories.add(m);
        }
        controller = Robolectric.buildActivity(MemoryManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemoryManagerActivity.class)).setup();
        return controller.get();
    }

    private static View row(RecyclerView list, String text) {
        View[] row = new View[1];
        waitUntil("the memory " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.tv_memory_content);
                if (content != null && text.equals(content.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void addRefusesAnEmptyMemoryThenAdds() throws Exception {
        MemoryManagerActivity page = open("13800009601");
        waitUntil("the empty list", () -> page.findViewById(R.id.tv_memory_clear).getVisibility() == View.GONE);

        page.findViewById(R.id.tv_memory_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("InputDialog")).requireView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.ll_submit).performClick();
        waitUntil("the refusal", () -> "请您填写后再进行提交".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.et_evaluate)).setText("我喜欢周末爬山");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.ll_submit).performClick();

        row(page.findViewById(R.id.rv_memory_list), "我喜欢周末爬山");
        assertEquals("我喜欢周末爬山", server.store().user("13800009601").memories.get(0).get("memory").getAsString());
    }

    @Test
    public void searchFindsAMemoryByItsText() throws Exception {
        MemoryManagerActivity page = open("13800009602", "我喜欢周末爬山", "我养了一只猫");
        row(page.findViewById(R.id.rv_memory_list), "我养了一只猫");

        page.findViewById(R.id.iv_member_search).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_list);
        waitUntil("the memories loaded", () -> {
            ((EditText) search.findViewById(R.id.et_input)).setText("猫");
            return results.getChildCount() == 1 && results.getChildAt(0).findViewById(R.id.tv_memory_content) != null;
        });

        row(results, "我养了一只猫");
        ((EditText) search.findViewById(R.id.et_input)).setText("  ");
        waitUntil("no search for blank text", () -> results.getChildCount() == 1 && results.getChildAt(0).findViewById(R.id.tv_empty) != null
                && "暂无搜索结果".equals(((TextView) results.getChildAt(0).findViewById(R.id.tv_empty)).getText().toString()));
    }

    @Test
    public void aMemoryIsDeleted() throws Exception {
        MemoryManagerActivity page = open("13800009603", "我养了一只猫");
        View row = row(page.findViewById(R.id.rv_memory_list), "我养了一只猫");

        row.findViewById(R.id.iv_memory_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_memory_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_ok).performClick();

        waitUntil("the deletion", () -> server.store().user("13800009603").memories.isEmpty());
        waitUntil("the empty page", () -> page.findViewById(R.id.iv_member_search).getVisibility() == View.GONE);
    }

    @Test
    public void deletingAtTheLimitEnablesAddAgain() throws Exception {
        String[] memories = new String[100];
        for (int i = 0; i < memories.length; i++) {
            memories[i] = "记忆" + (i + 1);
        }
        MemoryManagerActivity page = open("13811000001", memories);
        RecyclerView list = page.findViewById(R.id.rv_memory_list);
        View row = row(list, "记忆1");
        assertFalse(page.findViewById(R.id.tv_memory_add).isEnabled());

        row.findViewById(R.id.iv_memory_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_memory_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_ok).performClick();

        waitUntil("the deletion", () -> list.getAdapter().getItemCount() == 99);
        assertTrue(page.findViewById(R.id.tv_memory_add).isEnabled());
    }

    @Test
    public void aMemoryDeletedInTheSearchStaysOutOfTheNextSearch() throws Exception {
        MemoryManagerActivity page = open("13811000002", "我养了一只猫", "我养了一只狗");
        row(page.findViewById(R.id.rv_memory_list), "我养了一只猫");
        page.findViewById(R.id.iv_member_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_list);
        EditText input = search.findViewById(R.id.et_input);
        waitUntil("the memories loaded", () -> {
            input.setText("我养");
            return results.getAdapter().getItemCount() == 2;
        });

        row(results, "我养了一只猫").findViewById(R.id.iv_memory_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_memory_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_ok).performClick();
        waitUntil("the deletion", () -> results.getAdapter().getItemCount() == 1);

        input.setText("我养了");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, "我养了一只狗");
    }

    @Test
    public void theFirstMemoryNoticeTurnsMemoryOff() throws Exception {
        signIn("13800009604");
        Store.User user = server.store().user("13800009604");
        JsonObject m = new JsonObject();
        m.addProperty("id", "m-first");
        m.addProperty("memory", "我住在杭州");
        user.memories.add(m);
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].inputEditText.setText("我住在杭州");
        main[0].sendButton.performClick();
        HomeChatFragment[] chat = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (chat[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && chat[0].homeFragment != null && chat[0].homeFragment.getView() != null);

        chat[0].homeFragment.callNative("memory_show_first_dialog", "{\"history_id\":\"h-1\",\"memory_id\":\"m-first\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FirstMemoryDialog notice = (FirstMemoryDialog) chat[0].homeFragment.getChildFragmentManager().findFragmentByTag("FirstMemoryDialog");
        notice.requireDialog().findViewById(R.id.tv_close_memory).performClick();

        waitUntil("memory off", () -> !user.memoryOn && user.memories.isEmpty());
        waitUntil("the toast", () -> "后续可在“个人中心-智启记忆”中开启".equals(ShadowToast.getTextOfLatestToast()));
    }
}
