package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.homepager.HomeChatFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/** The home chat: a question typed on the home page is answered, streamed, in the chat page's list. */
public class AssistantChatJobTest extends StandInTest {

    /** Each test is a new process: no chat helper of an earlier test's screens is left. */
    @Before
    public void noEarlierChat() {
        ChatDataUtil.instances.clear();
    }

    static MainFragment openHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup().get();
        MainFragment[] main = new MainFragment[1];
        HomeChatFragment[] chat = new HomeChatFragment[1];
        // The hidden chat pager opens its default page when it starts (its assistant is fetched): a send before that
        // would have its page replaced by the default one.
        waitUntil("the home page and its default chat page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null
                && (chat[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null && chat[0].homeFragment != null);
        return main[0];
    }

    /** The chat page the send opened (the one given the sent prompt), once the page's bridge reports ready (its web page's own call). */
    static HomeFragment chatPage(FragmentActivity home) {
        HomeChatFragment[] holder = new HomeChatFragment[1];
        waitUntil("the chat page", () -> (holder[0] = find(home.getSupportFragmentManager().getFragments(), HomeChatFragment.class)) != null
                && holder[0].homeFragment != null && holder[0].homeFragment.getView() != null
                && holder[0].homeFragment.requireArguments().containsKey("send_prompt"));
        HomeFragment page = holder[0].homeFragment;
        page.callNative("jsBridgeReady", "");
        return page;
    }

    static HomeFragment ask(String question) {
        MainFragment main = openHome();
        main.inputEditText.setText(question);
        main.sendButton.performClick();
        return chatPage(main.requireActivity());
    }

    @Test
    public void aQuestionIsAnsweredInTheChatListAndABlankOneIsRefused() {
        MainFragment main = openHome();
        main.inputEditText.setText("   ");
        main.sendButton.performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

        main.inputEditText.setText("什么是光合作用");
        main.sendButton.performClick();
        HomeFragment page = chatPage(main.requireActivity());
        waitUntil("the whole answer", () -> answer(page) != null);

        List<?> items = page.chatAdapter2.getItems();
        assertTrue(items.stream().anyMatch(i -> i instanceof ChatRightData && "什么是光合作用".equals(((ChatRightData) i).text)));
        assertTrue(answer(page).data.get(0).text, answer(page).data.get(0).text.startsWith("你的问题是：**什么是光合作用**"));
        assertNotNull(findText(page.chatRecyclerView, "倒过来读"));
    }

    @Test
    public void grayWordsInAnAnswerKeepTheirOrder() {
        HomeFragment page = ask("~甲 *乙* 丙^");
        waitUntil("the whole answer", () -> answer(page) != null);
        waitUntil("the gray words shown", () -> findText(page.chatRecyclerView, "你的问题是：") != null);
        String shown = ((TextView) findText(page.chatRecyclerView, "你的问题是：")).getText().toString();
        assertTrue(shown, shown.startsWith("你的问题是：甲 乙 丙"));
    }

    @Test
    public void anAnswerIsStoppedWhileItStreams() {
        HomeFragment page = ask("光合作用".repeat(150));
        waitUntil("the answer streaming", () -> page.chatDataUtil != null && !page.chatDataUtil.isStreamIdle()
                && "停止生成".equals(page.actionText.getText().toString()));
        page.bottomLayout.performClick();
        waitUntil("the stopped answer", () -> "重新生成".equals(page.actionText.getText().toString()) && page.chatDataUtil.isStreamIdle());
        ChatLeftData stopped = (ChatLeftData) page.chatAdapter2.getItems().get(page.chatAdapter2.getItems().size() - 1);
        String shown = stopped.data.stream().map(d -> d.text).reduce("", String::concat);
        assertTrue(shown, shown.contains("本次回答已被终止") && !shown.contains("用作合光"));
    }

    /** As on a phone, the input method serves the focused field (Robolectric's serves none, so it would show or hide nothing). */
    @Implements(InputMethodManager.class)
    public static class ServedInput extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ServedInput.class)
    public void touchingTheAnswerWithTheKeyboardClosedLeavesItClosed() {
        HomeFragment page = ask("什么是光合作用");
        waitUntil("the whole answer", () -> answer(page) != null);
        // The input keeps its focus with the keyboard closed (as after the back key), and the answer is touched.
        page.inputEditText.performClick();
        // Robolectric's activity reports the focused view only when told it.
        Shadows.shadowOf(page.requireActivity()).setCurrentFocus(page.inputEditText);
        InputMethodManager keyboard = (InputMethodManager) page.requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertFalse(Shadows.shadowOf(keyboard).isSoftInputVisible());
        page.chatRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.chatRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(Shadows.shadowOf(keyboard).isSoftInputVisible());
    }

    static View findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static ChatLeftData answer(HomeFragment page) {
        List<?> items = page.chatAdapter2.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ChatLeftData && ((ChatLeftData) items.get(i)).data != null && ((ChatLeftData) items.get(i)).isEnd) {
                return (ChatLeftData) items.get(i);
            }
        }
        return null;
    }
}
