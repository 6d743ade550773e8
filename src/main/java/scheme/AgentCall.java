/*
 * Scheme action that opens an agent screen. It reads agentId, sendPrompt and real_prompt from the
 * query parameters and passes them, together with a fixed navigate_from of native, as JSON extras
 * to AgentUtils.startAgentActivity.
 */
package scheme;

import android.app.Activity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.torrator.qingyan.AgentUtils;

import logging.Logger2;

public class AgentCall implements SchemeCall{
    private static final String TAG = "AgentCall";
    public Map params;

    public AgentCall(Map params) {
        this.params = params;
    }

    @Override
    public void execute(Activity activity) {
        if (activity == null) {
            Logger2.warn(TAG, "failed to execute, activity is null");
            return;
        }
        if (params == null || params.isEmpty()) {
            Logger2.warn(TAG, "failed to execute, occur illegal prams exception.");
            return;
        }
        // A missing key gives null, and the JSONObject put calls below drop a key whose value is
        // null, so absent prompts are left out of the extras.
        String agentId = (String) params.get("agentId");
        String sendPrompt = (String) params.get("sendPrompt");
        String realPrompt = (String) params.get("real_prompt");
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("assistant_id", agentId);
            extraData.put("navigate_from", "native");
            extraData.put("real_prompt", realPrompt);
            extraData.put("send_prompt", sendPrompt);
        } catch (JSONException e) {
            // A put failure is only logged, and the agent screen still starts with whatever extras
            // were already added.
            Logger2.error(TAG, "failed to put param when invoke execute.", e);
        }
        AgentUtils.startAgentActivity(activity, agentId, extraData);
    }
}
