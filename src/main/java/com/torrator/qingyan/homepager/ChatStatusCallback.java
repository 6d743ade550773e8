/*
 * Handles the server's chat-status reply for a deep link that arrives while the user is logged
 * out. When the reply grants a chance, the link is routed at once with a 2000 ms delay and
 * back-URL history. Otherwise the user is sent to log in. The activity, link source, payload and
 * error message are kept in final fields so that LoginSuccessCallback can replay the same routing
 * after a login. A failed status request also opens the login page.
 */
package com.torrator.qingyan.homepager;

import android.os.Bundle;
import android.text.TextUtils;

import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.llj.LLJChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;

import go.LoginParamsStore;

import app.util.JsonUtils;
import app.util.ModelIdMatcher;

public class ChatStatusCallback extends AMRetrofitCallback<LoginData> {
    public final HomePagerActivity activity;
    public final String from;
    public final String data;
    public final String errorMessage;

    public ChatStatusCallback(HomePagerActivity activity, String from,  String data, String errorMessage) {
        this.activity = activity;
        this.from = from;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    @Override
    public void success(LoginData loginData) {
        // When has_chance is true, the request is routed through HomePagerActivity without any
        // login step.
        if (loginData.has_chance) {
            HomePagerActivity.routeJmLinkRequestOf(activity, from, data, errorMessage, 2000, true);
        } else {
            // The payload is parsed only to inspect the assistant id and history ids. If it does
            // not parse, both checks below are skipped and the login page opens.
            Assistant assistant = JsonUtils.fromJson(data, Assistant.class);

            // For a Cabi model, the LLJ chat page is stored as pending params.
            // HomePagerActivity.onCreate starts that page, then resets the params, the next time
            // it runs.
            if (assistant != null
                    && ModelIdMatcher.isCabiModel(assistant.getAssistant_id())) {
                Bundle bundle = new Bundle();
                bundle.putString("login_manager_params_activityName",
                        LLJChatPagerActivity.class.getName());
                LoginParamsStore.getInstance().setPendingParams(bundle);
            }

            // Only an assistant with non-empty history ids goes through requestLogin, whose
            // success callback replays this route. Every other case just opens the login page.
            if (assistant != null
                    && !TextUtils.isEmpty(assistant.getHistory_ids())) {
                LoginParamsStore.getInstance().requestLogin(activity, new LoginSuccessCallback(this));
            } else {
                LoginActivity.gotoLoginActivity(activity);
            }
        }
    }

    @Override
    public void failed(int errorCode, String errorMessage) {
        LoginActivity.gotoLoginActivity(activity);
    }
}
