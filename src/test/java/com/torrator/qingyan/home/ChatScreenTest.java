package com.torrator.qingyan.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The chat page as a user sees it on a phone: one question from home, then the question and its answer on screen. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest extends StandInTest {

    @Before
    public void noEarlierChat() {
        ChatDataUtil.instances.clear();
    }

    @Test
    public void oneQuestionAndItsAnswerAreBothInTheChatListsVisibleArea() {
        MainFragment main = AssistantChatJobTest.openHome();
        main.inputEditText.setText("什么是光合作用");
        main.sendButton.performClick();
        HomeFragment page = AssistantChatJobTest.chatPage(main.requireActivity());
        waitUntil("the whole answer", () -> AssistantChatJobTest.answer(page) != null);
        waitUntil("the list laid out", () -> !page.chatRecyclerView.isLayoutRequested());

        Rect list = new Rect();
        assertTrue(page.chatRecyclerView.getGlobalVisibleRect(list));
        View question = question(page.chatRecyclerView, "什么是光合作用");
        View answer = AssistantChatJobTest.findText(page.chatRecyclerView, "你的问题是");
        assertNotNull(question);
        assertNotNull(answer);
        assertTrue("question " + onScreen(question) + " in " + list, list.contains(onScreen(question)));
        assertTrue("answer " + onScreen(answer) + " in " + list, list.contains(onScreen(answer)));
        assertFalse(main.requireActivity().findViewById(R.id.ll_bottom_opt).isShown());
        assertFalse(main.requireActivity().findViewById(R.id.tv_cancel_edit).isShown());
    }

    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The question's own row (the right-hand bubble), not the answer that repeats its words. */
    private static View question(View view, String text) {
        if (view.getId() == R.id.tv_rignt_text && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = question(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
