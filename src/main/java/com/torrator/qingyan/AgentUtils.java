package com.torrator.qingyan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.ActivityChecker;
import app.util.AppConfig;
import app.util.ModelIdMatcher;
import app.util.ToastUtils;

import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.ChatPagerNonInputBarActivity;
import com.torrator.qingyan.homepager.HaiPaiChatPagerActivity;
import com.torrator.qingyan.llj.LLJChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;

import go.LoginParamsStore;
import logging.Logger2;
import org.json.JSONObject;

/**
 * Static helpers that open the chat page matching an agent id; abstract only so it cannot be
 * instantiated.
 */
public abstract class AgentUtils {

    /**
     * When logged out, only the target activity name is stored for the login flow; obj and botKey
     * are not stored.
     */
    public static void startLljChatPage(Activity activity, JSONObject obj, String botKey) {
        if (!AppConfig.getInstance().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("login_manager_params_activityName", LLJChatPagerActivity.class.getName());
            LoginParamsStore.getInstance().setPendingParams(bundle);
            LoginActivity.gotoLoginActivity(activity);
        } else {
            Intent intent = new Intent(activity, LLJChatPagerActivity.class);
            intent.putExtra("bot_key", botKey);
            intent.putExtra("bot_data", obj.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * No login check here; startAgentActivity checks before calling it.
     */
    public static void startHaiPaiChatPage(Activity activity, JSONObject obj) {
        Logger2.debug("AgentUtils", "---> agentUtils 海派智能体 Data =" + obj.toString());
        Intent intent = new Intent(activity, HaiPaiChatPagerActivity.class);
        intent.putExtra("bot_data", obj.toString());
        activity.startActivity(intent);
    }

    /**
     * Guards run in order: released activity, empty id, null obj. Each one logs and returns
     * without opening anything or showing a message.
     */
    public static void startAgentActivity(Activity activity, String assistantId, JSONObject obj) {
        if (ActivityChecker.isReleased(activity)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: source activity is released.");
            return;
        }
        if (TextUtils.isEmpty(assistantId)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: assistantId is empty.");
            return;
        }
        if (obj == null) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: obj is null.");
            return;
        }
        // Branch order decides routing. An LLJ match wins, and HaiPai applies only when obj has no
        // conversation_id; otherwise the id falls to the checks below, and any unmatched id opens
        // ChatPagerActivity.
        if (ModelIdMatcher.isCabiModel(assistantId)) {
            startLljChatPage(activity, obj, "from_tool_center_to_bot");
        } else if (ModelIdMatcher.isKnownModel(assistantId) && !obj.has("conversation_id")) {
            // Unlike the LLJ path, no login params are stored before going to login.
            if (!AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(activity);
            } else
                startHaiPaiChatPage(activity, obj);
        } else if (ModelIdMatcher.isModel698aaa(assistantId)) {
            Intent intent = new Intent(activity, ChatPagerNonInputBarActivity.class);
            intent.putExtra("bot_data", obj.toString());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ChatPagerActivity.class);
            intent.putExtra("bot_key", "from_tool_center_to_bot");
            intent.putExtra("bot_data", obj.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * Same guards, except that an empty id also shows a toast. Routes only to the LLJ page or
     * ChatPagerActivity, passing fromKey as bot_key either way.
     */
    public static void startAgentActivityWithKey(Activity activity, String assistantId, JSONObject obj, String fromKey) {
        if (ActivityChecker.isReleased(activity)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: source activity is released.");
            return;
        }
        if (TextUtils.isEmpty(assistantId)) {
            ToastUtils.showToastAsync("智能体不存在");
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: assistantId is empty.");
            return;
        }
        if (obj == null) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: obj is null.");
            return;
        }
        if (ModelIdMatcher.isCabiModel(assistantId)) {
            startLljChatPage(activity, obj, fromKey);
        } else {
            Intent intent = new Intent(activity, ChatPagerActivity.class);
            intent.putExtra("bot_key", fromKey);
            intent.putExtra("bot_data", obj.toString());
            activity.startActivity(intent);
        }
    }
}
