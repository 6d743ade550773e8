/*
 * Routes a request to open an assistant chat to one of four chat screens, each launched with the
 * bot JSON serialized into the "bot_data" extra. startAgentActivity and startAgentActivityWithKey
 * check the source activity, the id and the JSON, then pick a screen through ModelIdMatcher
 * checks. The two start helpers are also public entry points. When the user is logged out, the LLJ
 * and HaiPai routes open LoginActivity instead, and only the LLJ route stores a pending target
 * through LoginParamsStore first.
 */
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

public abstract class AgentUtils {

    /**
     * When logged out, only the target activity name is stored for the login flow; botData and botKey
     * are not stored.
     */
    public static void startLljChatPage(Activity activity, JSONObject botData, String botKey) {
        if (!AppConfig.getInstance().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("login_manager_params_activityName", LLJChatPagerActivity.class.getName());
            LoginParamsStore.getInstance().setPendingParams(bundle);
            LoginActivity.gotoLoginActivity(activity);
        } else {
            Intent intent = new Intent(activity, LLJChatPagerActivity.class);
            intent.putExtra("bot_key", botKey);
            // botData is sent as its JSON text, so it must be non-null here. startAgentActivity
            // checks this first, but a direct caller passing null gets a NullPointerException from
            // toString().
            intent.putExtra("bot_data", botData.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * Opens HaiPaiChatPagerActivity with no login check and no bot_key; startAgentActivity does
     * the login check before calling it. The log line already calls botData.toString(), so a null
     * botData throws before any intent is built.
     */
    public static void startHaiPaiChatPage(Activity activity, JSONObject botData) {
        Logger2.debug("AgentUtils", "---> agentUtils 海派智能体 Data =" + botData.toString());
        Intent intent = new Intent(activity, HaiPaiChatPagerActivity.class);
        intent.putExtra("bot_data", botData.toString());
        activity.startActivity(intent);
    }

    /**
     * Guards run in order: released activity, empty id, null botData. Each one logs and returns
     * without opening anything or showing a message.
     */
    public static void startAgentActivity(Activity activity, String assistantId, JSONObject botData) {
        if (ActivityChecker.isReleased(activity)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: source activity is released.");
            return;
        }
        if (TextUtils.isEmpty(assistantId)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: assistantId is empty.");
            return;
        }
        if (botData == null) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: botData is null.");
            return;
        }
        // Branch order decides routing. An LLJ match wins, and HaiPai applies only when botData has no
        // conversation_id; otherwise the id falls to the checks below, and any unmatched id opens
        // ChatPagerActivity.
        if (ModelIdMatcher.isCabiModel(assistantId)) {
            // Both this LLJ route and the default route below pass the fixed key
            // "from_tool_center_to_bot"; startAgentActivityWithKey lets the caller choose the key
            // instead.
            startLljChatPage(activity, botData, "from_tool_center_to_bot");
        } else if (ModelIdMatcher.isKnownModel(assistantId) && !botData.has("conversation_id")) {
            // Unlike startLljChatPage, this logged-out path stores no pending params before
            // opening login.
            if (!AppConfig.getInstance().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(activity);
            } else
                startHaiPaiChatPage(activity, botData);
        } else if (ModelIdMatcher.isModel698aaa(assistantId)) {
            // This screen receives bot_data but no bot_key extra.
            Intent intent = new Intent(activity, ChatPagerNonInputBarActivity.class);
            intent.putExtra("bot_data", botData.toString());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ChatPagerActivity.class);
            intent.putExtra("bot_key", "from_tool_center_to_bot");
            intent.putExtra("bot_data", botData.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the same guards as startAgentActivity, but an empty id also shows a toast. Routing has
     * only two outcomes: LLJ for a matching id and ChatPagerActivity for every other id, both
     * carrying the caller's fromKey. HaiPai and the non-input-bar screen are never chosen here.
     */
    public static void startAgentActivityWithKey(Activity activity, String assistantId, JSONObject botData, String fromKey) {
        if (ActivityChecker.isReleased(activity)) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: source activity is released.");
            return;
        }
        if (TextUtils.isEmpty(assistantId)) {
            ToastUtils.showToastAsync("智能体不存在");
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: assistantId is empty.");
            return;
        }
        if (botData == null) {
            Logger2.error("AgentUtils", "failed to startAgentActivity, e: botData is null.");
            return;
        }
        if (ModelIdMatcher.isCabiModel(assistantId)) {
            startLljChatPage(activity, botData, fromKey);
        } else {
            Intent intent = new Intent(activity, ChatPagerActivity.class);
            intent.putExtra("bot_key", fromKey);
            intent.putExtra("bot_data", botData.toString());
            activity.startActivity(intent);
        }
    }
}
