package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.widget.tag.TagGroup;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.ScreenSteps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** News: the followed tags (list page, a new tag of one's own) and the news list the chat page opens. */
public class NewsJobTest extends ScreenSteps {

    @Test
    public void followATagAndOneOfOnesOwn() throws Exception {
        signIn("13800000091");
        HomeFragment chat = HomePagesJobTest.chatPage("今天有什么新闻");
        chat.newsSubscribeView.performClick();
        Intent opened = intentFor(NewsTagListActivity.class);
        ActivityController<NewsTagListActivity> list = Robolectric.buildActivity(NewsTagListActivity.class, opened).setup();
        NewsTagListActivity page = list.get();
        page.tagGroup.getChildAt(1).performClick();
        assertEquals("大模型", ((TagGroup.TagView) page.selectedTagGroup.getChildAt(0)).getTag().getName());

        page.selectedTagGroup.getChildAt(1).performClick(); // the add tag, kept last
        Intent newTag = shadowOf(page).getNextStartedActivity();
        list.pause();
        NewsTagNewActivity add = open(NewsTagNewActivity.class, newTag);
        EditText name = add.findViewById(R.id.et_new_tag);
        name.setText("量子");
        name.setText("");
        assertFalse(add.confirmView.isEnabled());
        name.setText("量子计算");
        add.confirmView.performClick();
        waitUntil("the new tag accepted", add::isFinishing);

        list.resume();
        page.confirmView.performClick();
        waitUntil("the tags saved", page::isFinishing);
        assertEquals("[{\"name\":\"大模型\",\"tag_type\":1},{\"name\":\"量子计算\",\"tag_type\":2}]",
                server.store().user("13800000091").newsTags.toString());
        assertEquals("action_update_news_tags_valid", shadowOf(page).getResultIntent().getStringExtra("key_action_update_news_tags"));
        shadowOf(chat.requireActivity()).receiveResult(opened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        waitForToast("我将为您每日整理该领域最新资讯");
        list.close();
    }

    @Test
    public void theNewsListOpensAnItem() {
        HomeFragment chat = HomePagesJobTest.chatPage("今天有什么新闻");
        // The chat page's web page hands its news over with "showAllNews".
        chat.callNative("showAllNews", "{\"newsList\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((AllNewsDialogFragment) chat.getChildFragmentManager().findFragmentByTag("newsdata")).recyclerView.getAdapter());
        chat.callNative("showAllNews", "{\"newsList\":[{\"id\":\"n1\",\"title\":\"新芯片发布\",\"info\":\"摘要\",\"media\":\"科技日报\",\"url\":\""
                + server.baseUrl() + "detail\"},{\"id\":\"n2\",\"title\":\"第二条\",\"url\":\"" + server.baseUrl() + "gdetail\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ((AllNewsDialogFragment) chat.getChildFragmentManager().findFragmentByTag("newsdata")).recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = intentFor(CWebviewActivity.class);
        assertEquals(server.baseUrl() + "gdetail", opened.getStringExtra("url"));
    }
}
