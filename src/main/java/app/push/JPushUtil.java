/*
 * Routes a tapped push notification to the matching chat screen. dispatch first parses the raw
 * extras JSON and, when its assistant_id passes ModelIdMatcher.isCabiModel, hands off to
 * openAgentChat, which either sends the user to login or opens LLJChatPagerActivity; otherwise it
 * switches on data.action and calls one of the open* helpers. Each helper builds an Intent to a
 * chat activity with a "bot_key" string that picks the screen mode and a "bot_data" string
 * payload, most also copy back-navigation extras from the launching activity's intent, and then
 * start it. Several branches post the launch to the main thread instead of running it inline.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torrator.qingyan.bean.JPushData;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.llj.LLJChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;

import app.util.BackUrlUtils;
import app.util.ModelIdMatcher;
import app.util.AppConfig;
import app.util.MainHandler;

import go.LoginParamsStore;
import logging.Logger2;
import app.home.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is abstract, so it is used without creating instances.
 */
public abstract class JPushUtil {
    /**
     * extras is the raw push extras JSON and data carries an action plus params, itself a JSON
     * string. A parse failure of extras is only logged and falls through to the action switch, but
     * a JSONException while parsing data.params inside the switch propagates to the caller. An
     * unknown action does nothing.
     */
    public static void dispatch(JPushData data , String extras , Activity activity) throws JSONException {
        if (data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String assistantId = jsonObject.optString("assistant_id");
            // The model check takes priority over data.action: a matching assistant_id goes to
            // openAgentChat with the re-serialized extras, and the action is never looked at.
            if (ModelIdMatcher.isCabiModel(assistantId)) {
                openAgentChat(activity , jsonObject.toString(), data);
                return;
            }
        } catch (JSONException e) {
            Logger2.error("JPushUtil", "parse json error", e);
        }

        switch (data.action) {
            case "normal_conversation":
                // getString is strict, so params without a "text" key throw JSONException out of
                // dispatch instead of being skipped.
                if (!TextUtils.isEmpty(data.params) ) {
                    final JSONObject paramsJson = new JSONObject(data.params);
                    final String content = paramsJson.getString("text");
                    if (!TextUtils.isEmpty(content)) {
                        // The launch is posted to the main looper rather than run inline.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            openEditPrompt(content , activity);
                        });
                    }
                }
                break;
            case "img_conversation":
                if (!TextUtils.isEmpty(data.params) ) {
                    final JSONObject paramsJson = new JSONObject(data.params);
                    // A non-empty share_convo_id opens the preset community prompt with the whole
                    // params string as bot_data; without it, the prompt text is sent through the
                    // edit mode instead.
                    String shareConvoId = paramsJson.has("share_convo_id") ? paramsJson.getString("share_convo_id") : "";
                    if(!TextUtils.isEmpty(shareConvoId)){
                        //copy back extras
                        final Intent intent = new Intent(activity, ChatPagerActivity.class);
                        intent.putExtra("bot_key", "preset_community_prompt");
                        intent.putExtra("bot_data", data.params);
                        BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
                        activity.startActivity(intent);
                    }else{
                        // "text" is used when real_prompt is absent or empty.
                        String  realPrompt= paramsJson.optString("real_prompt");
                        if(TextUtils.isEmpty(realPrompt)){
                            // getString throws if "text" is also missing, so params with neither
                            // key end dispatch with a JSONException.
                            realPrompt=paramsJson.getString("text");
                        }
                        if (!TextUtils.isEmpty(realPrompt)) {
                            // Spaces are replaced by markers, the same transform openEditPrompt
                            // applies, so both edit-mode paths deliver the prompt in the same
                            // form.
                            String  content = StringUtils.replaceSpacesWithMarkers(realPrompt);
                            Logger2.info("JPushUtil" ,"推送文案"+content);
                            final Intent intent = new Intent(activity, ChatPagerActivity.class);
                            intent.putExtra("bot_key", "edit_community_prompt");
                            intent.putExtra("bot_data", content);
                            //copy back extras
                            BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
                            activity.startActivity(intent);
                        }
                    }
                }
                break;
            case "aiu_conversation":
                // openAiuPrompt receives the whole JPushData and forwards params unchanged as
                // bot_data.
                if (!TextUtils.isEmpty(data.params) ) {
                    final JSONObject obj = new JSONObject(data.params);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        openAiuPrompt(activity , data);
                    });
                }
                break;
            case "news_conversation":
                if (!TextUtils.isEmpty(data.params) ) {
                    final JSONObject obj = new JSONObject(data.params);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        openNewsPrompt(activity , data);
                    });
                }
                break;
            case "open_conversation":
                // These three actions pass the raw extras string along with data; each helper
                // parses it itself and swallows or logs its own errors.
                openAgentConversation(activity , data ,  extras);
                break;
            case "normal_with_prompt_conversation":
                openSharedAgent(activity , data , extras);
                break;
            case "qingying_conversation":
                openToolCenterAgent(activity , data , extras);
                break;
        }
    }

    /**
     * Merges real_prompt and send_prompt from data.params into the extras JSON and opens the
     * agent-share mode. Null activity or data, or empty params, return with no effect. optString
     * gives "" for missing keys, so extras {"assistant_id":"a"} with params {"real_prompt":"hi"}
     * yield bot_data {"assistant_id":"a","real_prompt":"hi","send_prompt":""}. If data.params is
     * not JSON the two fields are just not added; if extras itself fails to parse nothing opens.
     */
    public static void openSharedAgent(Activity activity, JPushData data, String params) {
        if (activity == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }


        final String jsonConfig = data.params;
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extrasJson = new JSONObject(params);
                    try {
                        JSONObject jsonConfigObj = new JSONObject(jsonConfig);
                        extrasJson.put("real_prompt", jsonConfigObj.optString("real_prompt"));
                        extrasJson.put("send_prompt", jsonConfigObj.optString("send_prompt"));
                    } catch (JSONException e) {
                    }
                    final String json = extrasJson.toString();
                    final Intent intent = new Intent(activity, ChatPagerActivity.class);
                    intent.putExtra("bot_key", "from_intelligent_agent_share");
                    intent.putExtra("bot_data", json);
                    BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Adds "source":"push" to the params config, then stores that whole config, serialized to a
     * string, as real_prompt inside the extras. For example, config {"chatId":"c1"} becomes a
     * real_prompt string holding chatId "c1" and source "push". A failure parsing either JSON
     * opens nothing.
     */
    public static void openToolCenterAgent(Activity activity, JPushData data, String params) {
        if (activity == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }

        final String jsonConfig = data.params;
        new MainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extrasJson = new JSONObject(params);
                    final String assistantId = extrasJson.optString("assistant_id");
                    try {
                        JSONObject jsonConfigObj = new JSONObject(jsonConfig);
                        jsonConfigObj.put("source", "push");
                        extrasJson.put("real_prompt", jsonConfigObj.toString());
                        // Serialized here, before the fields below are added, so the non-Delta
                        // branch sends extras plus real_prompt only, without video_generated or
                        // chatId.
                        final String json = extrasJson.toString();
                        // Delta assistants get video_generated and chatId copied from the config
                        // and open in tool-center mode; all others use the same agent-share mode
                        // as openSharedAgent.
                        if (ModelIdMatcher.isDeltaModel(assistantId)) {
                            extrasJson.put("video_generated", jsonConfigObj.optString("video_generated"));
                            extrasJson.put("chatId", jsonConfigObj.optString("chatId"));
                            final Intent toolCenterIntent = new Intent(activity, ChatPagerActivity.class);
                            toolCenterIntent.putExtra("bot_key", "from_tool_center_to_bot");
                            toolCenterIntent.putExtra("bot_data", extrasJson.toString());
                            BackUrlUtils.copyBackExtras(activity.getIntent(), toolCenterIntent);
                            activity.startActivity(toolCenterIntent);
                        } else {
                            final Intent intent = new Intent(activity, ChatPagerActivity.class);
                            intent.putExtra("bot_key", "from_intelligent_agent_share");
                            intent.putExtra("bot_data", json);
                            BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
                            activity.startActivity(intent);
                        }

                    } catch (JSONException e) {

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Reopens an existing conversation in the history mode. id is filled from conversation_id, or
     * "" if absent, assistant_id comes from the extras, and the flags mark it unread and
     * push-originated. Any exception, including a parse failure of either JSON, is logged and
     * nothing opens. Unlike the other helpers it copies no back extras and starts the activity
     * directly on the calling thread.
     */
    public static void openAgentConversation(Activity activity, JPushData data, String params) {
        if (!TextUtils.isEmpty(data.params) ) {
            try {
                JSONObject assistantIdObj = new JSONObject(params);
                String assistantId = assistantIdObj.optString("assistant_id");
                JSONObject conversationJson = new JSONObject(data.params);
                conversationJson.put("id", conversationJson.optString("conversation_id", ""));
                conversationJson.put("assistant_id", assistantId);
                conversationJson.put("navigate_from", "native");
                conversationJson.put("subscribe_is_read", false);
                conversationJson.put("from_push", true);

                final Intent intent = new Intent(activity , ChatPagerActivity.class);
                intent.putExtra("bot_key" , "history_record_to_bot_details");
                intent.putExtra("bot_data",conversationJson.toString());
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger2.exception("parse to agent conversation error", e);
            }
        }
    }

    /**
     * Passes data.params through unparsed as bot_data, so the chat screen does all parsing.
     */
    public static void openNewsPrompt(Activity activity, JPushData data) {
        final Intent intent = new Intent(activity, ChatPagerActivity.class);
        intent.putExtra("bot_key", "news_community_prompt");
        intent.putExtra("bot_data", data.params);
        //copy back extras
        BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
        activity.startActivity(intent);
    }

    /**
     * Same shape as openNewsPrompt, differing only in bot_key.
     */
    public static void openAiuPrompt(Activity activity, JPushData data) {
        final Intent intent = new Intent(activity, ChatPagerActivity.class);
        intent.putExtra("bot_key", "aiu_community_prompt");
        intent.putExtra("bot_data", data.params);
        //copy back extras
        BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
        activity.startActivity(intent);
    }

    /**
     * content is plain prompt text; spaces are marked before it becomes bot_data.
     */
    public static void openEditPrompt(String content , Activity activity) {
        String newContent = StringUtils.replaceSpacesWithMarkers(content);
        final Intent intent = new Intent(activity, ChatPagerActivity.class);
        intent.putExtra("bot_key", "edit_community_prompt");
        intent.putExtra("bot_data", newContent);
        //copy back extras
        BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
        activity.startActivity(intent);
    }


    /**
     * When not logged in, it stores LLJChatPagerActivity's class name as pending login params and
     * opens login instead; that bundle holds only the target activity name, not the push payload.
     * Null activity returns at once.
     */
    public static void openAgentChat(Activity activity , String extrasJson, JPushData data) {
        if (activity == null) {
            return;
        }
        if (!AppConfig.getInstance().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("login_manager_params_activityName", LLJChatPagerActivity.class.getName());
            LoginParamsStore.getInstance().setPendingParams(bundle);
            LoginActivity.gotoLoginActivity(activity);
        } else {
            openLLJAgent(activity , extrasJson , data);
        }
    }

    /**
     * 跳转 LLJ 聊天页面
     *
     * @param extrasJson 推送附带的 JSON 数据
     */
    public static void openLLJAgent(Activity activity , final String extrasJson, JPushData data) {
        try {
            JSONObject params = new JSONObject(data.params);
            // chat_source defaults to 0 when absent or not a number. If data.params is not valid
            // JSON the error is logged and nothing opens; extrasJson itself is passed on verbatim.
            int chatEntrance = params.optInt("chat_source", 0);

            final Intent intent = new Intent(activity, LLJChatPagerActivity.class);
            intent.putExtra("bot_key", "from_tool_center_to_bot");
            intent.putExtra("bot_data", extrasJson);
            intent.putExtra("chat_source", chatEntrance);
            //copy back extras
            BackUrlUtils.copyBackExtras(activity.getIntent(), intent);
            activity.startActivity(intent);
        } catch (JSONException e) {
            Logger2.error("JPushUtil", "realGotoLLJAgent construct json failed", e);
        }
    }
}
