package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An answer in the home chat is copied, liked, and disliked with a reason sent through the feedback dialog. */
public class AnswerFeedbackJobTest extends StandInTest {

    @Test
    public void anAnswerIsCopiedLikedAndDislikedWithAReason() {
        HomeFragment page = AssistantChatJobTest.ask("什么是光合作用");
        waitUntil("the whole answer", () -> AssistantChatJobTest.answer(page) != null);
        String id = AssistantChatJobTest.answer(page).messageId;
        View item = page.chatRecyclerView.findViewHolderForAdapterPosition(page.chatAdapter2.getItems().indexOf(AssistantChatJobTest.answer(page))).itemView;
        item.findViewById(R.id.ll_chat_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) page.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("倒过来读"));

        View text = AssistantChatJobTest.findText(item, "倒过来读");
        menu(text).findViewById(R.id.ll_content_priae).performClick();
        waitUntil("the like", () -> server.store().feedback().stream().anyMatch(f -> id.equals(f.get("task_id").getAsString()) && "good".equals(f.get("score").getAsString())));
        menu(text).findViewById(R.id.ll_content_unpriae).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NegativeFeedbackDialogNewFragment dialog = (NegativeFeedbackDialogNewFragment) page.getChildFragmentManager().findFragmentByTag("NegativeFeedbackDialogNewFragment");
        dialog.commentInput.setText("答非所问");
        dialog.commentInput.setText("");
        assertFalse(dialog.submitButton.isEnabled());
        dialog.commentInput.setText("答非所问");
        dialog.submitButton.performClick();
        waitUntil("the dislike", () -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().feedback().stream().anyMatch(f -> id.equals(f.get("task_id").getAsString())
                && "bad".equals(f.get("score").getAsString()) && "答非所问".equals(f.get("comments").getAsString())));
    }

    /** The long-press menu of an answer's text (a first press may only hide the keyboard). */
    private static View menu(View text) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        text.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == before) {
            text.performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
