/*
 * Specializes HomeFragment for the news assistant. onMoonEvent switches the page to news mode: it
 * sets the bot type and header, loads the web page, forwards any preset data through
 * sendNewsContent and reloads the news tags. Opening a global history entry parses its id, opens
 * that session through onHistoryEvent and then fires a news DataEvent, so the same setup runs.
 * Agent changes and session resets also reload the tags, and the photo picker and menu are kept
 * hidden.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torrator.qingyan.R;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.HomeFragment;

import app.home.StringUtils;
import app.util.Analytics;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsIntelligentAgentFragment extends HomeFragment {


    @Override
    public void onAgentChanged(String session) {
        super.onAgentChanged(session);
        loadNewsTags(true, false);
        sendNewsContent(session);
        copyTextFromH5(session);
    }

    @Override
    public void onHandleGlobalHistoryEntry(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // A missing id gives an empty string, which skips opening a session, and invalid JSON
            // is only logged. In both cases handleGlobalHistoryEntry still runs with the raw
            // param.
            String sessionId = jsonObject.optString("id", "");
            if (!TextUtils.isEmpty(sessionId)) {
                HistoryEvent event = new HistoryEvent("session_open", sessionId);
                onHistoryEvent(event);
                // Carries null data, so presetInfo becomes null in onMoonEvent.
                onMoonEvent(new DataEvent("ai_news_info", null, 3));
            }
        } catch (JSONException e) {
            Logger2.error("BotNewsDetailsFragment failed to onHandleGlobalHistoryEntry. e:" + e);
        }
        handleGlobalHistoryEntry(param);
    }

    @Override
    public void onHandleSessionReset(String param) {
        super.onHandleSessionReset(param);
        selectPhotoIcon.setVisibility(View.GONE);
        loadNewsTags(true, false);
    }

    @Override
    public void onMoonEvent(DataEvent event) {
        // Events that arrive with no view are dropped, because every step below touches views.
        if (getView() == null) {
            return;
        }
        // Set both before and after super, so the last setting leaves the photo picker hidden
        // whatever the base handling does.
        selectPhotoIcon.setVisibility(View.GONE);
        super.onMoonEvent(event);
        avatarView.setVisibility(View.VISIBLE);
        botType = "news";
        aiType = event.getType();
        presetInfo = event.getData();
        headerText.setText(getString(R.string.bot_details_news));
        loadWebPage();
        if (!StringUtils.isEmptyFlag(event.getData())) {
            sendNewsContent(event.getData());
        }
        isSessionOpen = false;

        moreLayout.setVisibility(View.GONE);
        selectPhotoIcon.setVisibility(View.GONE);
        inputEditText.setHint(getSessionTitle());
        Analytics.getInstance().trackPfWithValue("home", "ai_type", "news");
        loadNewsTags(true, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerText.setText(getString(R.string.bot_details_news));
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setImageResource(R.drawable.icon_title_avatar_default);

        selectPhotoIcon.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }
}
