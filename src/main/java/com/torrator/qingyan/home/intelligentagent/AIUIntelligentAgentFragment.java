/*
 * Adapts the home chat screen to "aiu" agents. It shows a role icon, fills the title bar with the
 * title and avatar from a JSON card, and asks AiuRoleUtils for role details by id.
 * handleGlobalHistoryEntry checks that a string is valid JSON and passes it to onMoonEvent with
 * type 2, which resets the session, loads the web page, parses the card and requests role info.
 * Role results are handled in onAiuRoleDetailEvent. That subscriber is registered only between
 * onResume and onPause, so it receives events only while the fragment is resumed.
 */
package com.torrator.qingyan.home.intelligentagent;

import com.torrator.qingyan.community.AiuRoleInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torrator.qingyan.R;
import com.torrator.qingyan.community.AiuCardInfo;
import com.torrator.qingyan.community.AiuRoleUtils;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.data.ResultEvent;
import com.torrator.qingyan.home.HomeFragment;

import app.util.Analytics;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AIUIntelligentAgentFragment extends HomeFragment {

    @Override
    public void onAgentChanged(String chatTitle) {
        super.onAgentChanged(chatTitle);
        updateSessionInfo(chatTitle);
        copyTextFromH5(chatTitle);
    }

    @Override
    public void handleGlobalHistoryEntry(String data) {
        super.handleGlobalHistoryEntry(data);
        try {
            // The JSONObject is built only to check the data. If parsing fails, agentCode is
            // cleared and onMoonEvent is skipped, but onAgentDataUpdated still runs.
            new JSONObject(data);
            // Type 2 is the only value for which onMoonEvent parses the data as a card.
            onMoonEvent(new DataEvent("ai_type_info",
                    data,
                    2));
        } catch (JSONException e) {
            agentCode = "";
            Logger2.error("BotAIUDetailsFragment failed to onHandleGlobalHistoryEntry. e:" + e);
        }
        onAgentDataUpdated(data);
    }

    @Override
    public void updateTitleView(String chatTitle) {
        super.updateTitleView(chatTitle);
        try {
            JSONObject jsonObject = new JSONObject(chatTitle);
            aiuRoleIcon.setVisibility(View.VISIBLE);
            // optInt returns 0 when role_id is missing or not a number. Unlike onMoonEvent, this
            // path still requests role info for id 0.
            int role_id = jsonObject.optInt("role_id");
            AiuRoleUtils.getRoleInfo(getActivity(), role_id);
        } catch (JSONException e) {
            Logger2.error("BotAIUDetailsFragment failed to onUpdateTitleView. e:" + e);
        }
    }

    @Override
    public void refreshHeader(String agentCode) {
        super.refreshHeader(agentCode);
        updateAgentViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAiuRoleDetailEvent(ResultEvent<AiuRoleInfo> event) {
        // EventBus dispatches by event class and Java erases the generic parameter, so every
        // ResultEvent arrives here. The type string selects the role-detail results.
        if (TextUtils.equals(event.getType(), "aiu_role_detail_info")) {
            aiuRoleInfo = event.getData();
            if (aiuRoleInfo != null) {
                aiuRoleIcon.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                refreshAiuRoleInfo();
            }
        }
    }

    @Override
    public void onMoonEvent(DataEvent event) {
        // Returns before super when the view is gone, so none of the view fields below are
        // touched.
        if (getView() == null) {
            return;
        }
        super.onMoonEvent(event);
        isSessionOpen = false;
        aiType = event.getType();
        presetInfo = event.getData();
        botType = "aiu";
        loadWebPage();
        if (!TextUtils.isEmpty(event.getData())) {
            updateSessionInfo(event.getData());
        }
        AiuCardInfo aiuCardInfo = null;
        // Only type 2 parses presetInfo as a card. For any other type the card stays null, and the
        // title and avatar are left unchanged.
        if (aiType == 2) {
            if (!TextUtils.isEmpty(presetInfo)) {
                try {
                    Gson gson = new Gson();
                    aiuCardInfo = gson.fromJson(presetInfo, AiuCardInfo.class);
                    if (aiuCardInfo != null && !TextUtils.isEmpty(aiuCardInfo.title)) {
                        isSessionOpen = false;
                    }
                } catch (Exception e) {
                    // Malformed JSON leaves the card null, so the title and avatar updates below
                    // are skipped.
                    e.printStackTrace();
                }
            }
        }
        if (aiuCardInfo != null) {
            titleText.setText(aiuCardInfo.title);
            aiuRoleIcon.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(aiuCardInfo.avatar).
                    placeholder(R.drawable.icon_title_avatar_default).
                    error(R.drawable.icon_title_avatar_fail_default).apply(RequestOptions.circleCropTransform()).into(avatarView);
        }
        // A role_id of 0 is treated as "no role", and no lookup is made.
        if (aiuCardInfo != null && aiuCardInfo.role_id != 0) {
            AiuRoleUtils.getRoleInfo(getActivity(), aiuCardInfo.role_id);
        }
        moreLayout.setVisibility(View.GONE);
        updateAgentViews();
        inputEditText.setHint(getSessionTitle());
        Analytics.getInstance().trackPfWithValue("home", "ai_type", "aiu");
        refreshAiuRoleInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume. EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The avatar starts hidden. It becomes visible once a card or role info arrives.
        avatarView.setVisibility(View.GONE);
        aiuRoleIcon.setVisibility(View.VISIBLE);
        selectPhotoIcon.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        aiuRoleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAiuRoleInfoDialog();
            }
        });
    }

}
