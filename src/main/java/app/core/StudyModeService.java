/*
 * Keeps a pending request to open an agent screen, set from a link source, an agent id and a user
 * id, and carries it out when an activity is available. autoSwitchToStudyMode checks the request
 * and the login state, then takes one of four paths: local logout, a logout dialog, opening the
 * agent directly for a teen sub-account, or asking the server to open study mode and restarting
 * the main activity with the returned tokens. dealPendingAgent only opens the agent for a matching
 * teen sub-account. The singleton keeps the request between calls until startAgentActivity or
 * reset clears it.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.studymode.SubAccountData;
import com.torrator.qingyan.bean.user.SubAccount;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource;

import app.auth.LoginUtils;
import app.dialog.CustomDialog;
import logging.Logger2;
import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CookieUtils;
import app.util.ToastUtils;

import org.json.JSONObject;

public final class StudyModeService {
    public String linkSource = "";
    public String agentId = "";
    public String userId = "";

    /**
     * True only after a setPendingAgent call with all three values non-empty, and cleared by
     * reset.
     */
    public boolean pendingGoAgent = false;

    public abstract static class Holder {
        public static final StudyModeService instance = new StudyModeService();

        public static StudyModeService getInstance() {
            return instance;
        }
    }

    public static StudyModeService getInstance() {
        return Holder.getInstance();
    }

    public void autoSwitchToStudyMode(Activity activity) {
        Logger2.info("ZhiQiStateService", "autoSwitchToStudyMode called.");
        if (!pendingGoAgent) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, mPendingGoAgent is false.");
            return;
        }
        if (ActivityChecker.isReleased(activity)) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, activity is release.");
            return;
        }
        // The request is honoured only for the link source "education"; any other source leaves it
        // pending.
        if (!TextUtils.equals(linkSource, "education")) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, linkSource is illegal.");
            return;
        }
        if (TextUtils.isEmpty(agentId)) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, agentId is empty.");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, userId is empty.");
            return;
        }
        String mainId = AppConfig.getInstance().getUserId();
        SubAccount subAccount = AppConfig.getInstance().getSubAccount();
        // Not being logged in takes priority over the user match: the app logs out locally and
        // goes to login.
        if (!AppConfig.getInstance().isLoggedIn()) {
            logout(activity);
            return;
        }
        // The requested user must be the logged-in main user or the main id of the stored
        // sub-account. Otherwise a non-cancelable dialog offers only a button that logs out
        // through LogoutClickListener.
        if (!TextUtils.equals(userId, mainId) && !(subAccount != null && TextUtils.equals(userId, subAccount.getMain_id()))) {
            CustomDialog customDialog = new CustomDialog(activity).build();
            customDialog.reset().setCancelable(false).setTitle("退出登录").setMessage("请使用资源平台手机号登录").setPositiveButton("确定", R.color.phone_code_resend, new LogoutClickListener(this, customDialog, activity))
                    .show();
            return;
        }
        // A teen sub-account is already in the target mode, so the agent opens without a server
        // call.
        if (subAccount != null && subAccount.is_teen()) {
            startAgentActivity(activity);
            return;
        }
        ToastUtils.showToastAsync("即将切换到学习模式");
        // This path does not reset the request, so it is still pending after the main activity
        // restarts and dealPendingAgent can act on it.
        OnlineStudyModeDataSource.INSTANCE.openStudyMode(new AMRetrofitCallback<SubAccountData>() {
            @Override
            public void success(SubAccountData account) {
                onStudyModeOpened(account);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.info("ZhiQiStateService", "failed to openStudyMode, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                ToastUtils.showToastAsync("切换学习模式失败，请手动打开学习模式");
            }

            public void onStudyModeOpened(SubAccountData account) {
                // The new user id and tokens are saved before the main activity starts, so it
                // comes up under the study-mode account.
                AppConfig.getInstance().setUserId(account.getUser_id());
                AppConfig.getInstance().saveAccessToken(AppContext.getInstance().getContext(), account.getAccess_token());
                AppConfig.getInstance().saveRefreshToken(AppContext.getInstance().getContext(), account.getRefresh_token());
                openMainActivity(activity);
            }
        });
    }

    public boolean dealPendingAgent(Activity activity) {
        if (!pendingGoAgent) {
            Logger2.info("ZhiQiStateService", "failed to dealPendingAgent, mPendingGoAgent is false.");
            return false;
        }
        SubAccount subAccount = AppConfig.getInstance().getSubAccount();
        // Example: with a pending user id of 42, this opens the agent only if the sub-account is a
        // teen account whose main id is 42; otherwise it returns false and the request stays
        // pending.
        if (subAccount != null && subAccount.is_teen() && TextUtils.equals(userId, subAccount.getMain_id())) {
            startAgentActivity(activity);
            return true;
        }
        return false;
    }

    public boolean isPendingGoAgent() {
        return pendingGoAgent;
    }

    public final void reset() {
        linkSource = "";
        agentId = "";
        userId = "";
        pendingGoAgent = false;
    }

    public void setPendingAgent(String linkSource, String agentId, String userId) {
        // The fields are overwritten even when some values are empty, but the flag is raised only
        // when all three are present.
        this.linkSource = linkSource;
        this.agentId = agentId;
        this.userId = userId;
        if (TextUtils.isEmpty(linkSource) || TextUtils.isEmpty(this.agentId) || TextUtils.isEmpty(this.userId)) {
            return;
        }
        pendingGoAgent = true;
    }

    public final void startAgentActivity(Activity activity) {
        // An empty agent id returns without reset, so the request stays as it is.
        if (TextUtils.isEmpty(agentId)) {
            Logger2.info("ZhiQiStateService", "failed to startAgentActivity, e:agentId is empty.");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("assistant_id", agentId);
            params.put("navigate_from", "native");
            AgentUtils.startAgentActivity(activity, agentId, params);
        } catch (Exception e) {
            Logger2.error("ZhiQiStateService", "failed to startAgentActivity, ", e);
        }
        // Reached whether the launch succeeded or threw, so one launch attempt consumes the
        // request.
        reset();
    }

    public final void logout(Activity activity) {
        ((BaseActivity) activity).registerWxLogin();
        CookieUtils.clearCookies();
        LoginUtils.clearLoginCache();
        LoginUtils.clearUserState();
        Analytics.getInstance().trackClick("gerenye", "logout");
        LoginActivity.gotoLoginActivity(activity);
    }

    public final void openMainActivity(Activity activity) {
        if (ActivityChecker.isReleased(activity)) {
            Logger2.info("ZhiQiStateService", "failed to autoSwitchToStudyMode, activity is release.");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.torrator.qingyan.MainActivity");
        // NEW_TASK with CLEAR_TASK removes the current back stack, so the main activity starts
        // fresh under the new account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
