package com.torrator.qingyan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.home.intelligentagent.AgentListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat page's agent switch: the agent list finds an agent by name and the page takes it. */

public class AgentListJobTest extends StandInTest {

    @Test
    public void anotherAgentIsPickedFromTheAgentList() {
        HomeFragment page = AssistantChatJobTest.ask("什么是光合作用");
        page.backButton.performClick();
        Intent open = shadowOf(page.requireActivity()).getNextStartedActivityForResult().intent;
        AgentListActivity list = Robolectric.buildActivity(AgentListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_agent_list);
        EditText search = list.findViewById(R.id.et_search);
        waitUntil("the agents", () -> rows.getAdapter().getItemCount() == 3);
        search.setText("没有这个");
        waitUntil("no agent found", () -> list.findViewById(R.id.ll_agent_list_empty).getVisibility() == View.VISIBLE);
        search.setText("视频");
        waitUntil("the agent found", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() == 1
                && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        shadowOf(page.requireActivity()).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频", page.selectedAgent.name);
    }
}
