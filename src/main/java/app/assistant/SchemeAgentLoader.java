/*
 * Turns a map of link parameters into an agent description for a SchemeCallback. resolveAgent
 * checks the map and records a click event for shortcut or share launches. It then either answers
 * at once for the "4o" agent or fetches the assistant through AssistantDataSource. The fetched
 * assistant is overwritten with values from the map and returned as JSON through onSuccess.
 */
package app.assistant;

import android.text.TextUtils;
import android.util.Log;

import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantDataSource;

import app.util.Analytics;
import app.util.JsonUtils;

import logging.Logger2;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SchemeAgentLoader {

    public static void resolveAgent(Map paramMap, final SchemeCallback callback) {
        if (callback == null) {
            return;
        }
        // A null or empty map fails with code -999999 before any lookup; when there is no
        // callback, checked just above, the call simply returns.
        if (paramMap == null) {
            callback.onFailed(-999999, "paramMap is empty.");
            return;
        }
        if (paramMap.size() == 0) {
            callback.onFailed(-999999, "paramMap is empty.");
            return;
        }

        String shareFrom = (String) paramMap.get("shareFrom");
        String agentId = (String) paramMap.get("agentId");
        String chatMode = (String) paramMap.get("chat_mode");
        String isShare = (String) paramMap.get("is_share");
        String shareFromParam = (String) paramMap.get("share_from");
        String source = (String) paramMap.get("source");
        String glmShareContent = (String) paramMap.get("glm_share_content");
        String mode = (String) paramMap.get("mode");
        // Built even when agentId is missing, giving "assistant_null"; it becomes both the key and
        // the type of the fetched assistant.
        String assistantKey = "assistant_" + agentId;

        final String pds;

        // pds only feeds the analytics events: one fixed agentId maps to "index_glm4" and every
        // other id to assistantKey.
        if (TextUtils.equals(agentId, "65940acff94777010aa6b796")) {
            pds = "index_glm4";
        } else {
            pds = assistantKey;
        }
        String event;
        String botFrom;
        // A shortcut launch always records a "glms" click and sets botFrom to "agentShortcut";
        // every other source gets "agentShare" but records a click only when is_share is "1".
        if (TextUtils.equals(source, "shortcut")) {
            Map argsMap = new HashMap();
            argsMap.put("ct", "raise");
            argsMap.put("pds", pds);
            argsMap.put("extra", "shortcut");
            event = "glms";
            Analytics.getInstance().trackClickWithParams(event, argsMap);
            botFrom = "agentShortcut";
        } else {
            if (TextUtils.equals(isShare, "1")) {
                String extra = "";
                if (!TextUtils.isEmpty(shareFromParam)) {
                    extra = shareFromParam;
                }
                Map argsMap = new HashMap();
                argsMap.put("ct", "raise");
                argsMap.put("pds", pds);
                argsMap.put("extra", extra);
                // The event is "share" only when glm_share_content is also "1"; for example,
                // is_share=1 with share_from=qr gives event "glms" with extra "qr".
                if (TextUtils.equals(glmShareContent, "1")) {
                    event = "share";
                } else {
                    event = "glms";
                }
                Analytics.getInstance().trackClickWithParams(event, argsMap);
            }
            botFrom = "agentShare";
        }
        // Tracking runs before this check, so a link without agentId can still record its click
        // before failing.
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(-999999, "agentId is empty.");
            return;
        }
        // The "4o" agent needs no fetch: with no mode, the reply is
        // {"key_agent_4o":"4o","key_4o_mode":"audio"}.
        if (TextUtils.equals(agentId, "4o")) {
            JSONObject agentJson = new JSONObject();
            try {
                agentJson.put("key_agent_4o", agentId);
                String tempMode = TextUtils.isEmpty(mode) ? "audio" : mode;
                agentJson.put("key_4o_mode", tempMode);
                callback.onSuccess(agentJson.toString());
            } catch (JSONException e) {
            }
            return;
        }

        final String finalChatMode = chatMode;
        final String history_ids = (String) paramMap.get("history_ids");
        final String sourceParams = (String) paramMap.get("sourceParams");

        AssistantDataSource.INSTANCE.getAssistant(agentId, new AMRetrofitCallback<Assistant>() {
            public void success(Assistant assistant) {
                // Server fields are replaced: title comes from the name, key and type both become
                // assistantKey, and the model version is fixed to GLM-4; real_prompt is copied
                // even when the map has none.
                assistant.setTitle(assistant.getName());
                assistant.setKey(assistantKey);
                assistant.setType(assistantKey);
                assistant.setBotFrom(botFrom);
                assistant.setReal_prompt((String) paramMap.get("real_prompt"));
                assistant.setModel_version("GLM-4");
                /* add参数,用于区分chat_mode*/
                if (!TextUtils.isEmpty(finalChatMode)){
                    assistant.setChat_mode(finalChatMode);
                    Log.d("SchemeAgentDetailsManager", "chatMode: " + finalChatMode);
                }
                // As with chat_mode, history_ids and sourceParams are set only when non-empty, so
                // missing link values leave the fetched ones untouched.
                if(!TextUtils.isEmpty(history_ids)){
                    assistant.setHistory_ids(history_ids);
                }

                if(!TextUtils.isEmpty(sourceParams)){
                    assistant.setSourceParams(sourceParams);
                }

                String assistantDataJson = JsonUtils.toJson(assistant);
                Logger2.log("SchemeAgentDetailsManager agent data:" + assistantDataJson);
                callback.onSuccess(assistantDataJson);
            }

            @Override
            public void failed(int code,String error) {
                // Fetch errors reach the caller with their own code and message, not -999999.
                callback.onFailed(code, error);
            }
        });
    }
}
