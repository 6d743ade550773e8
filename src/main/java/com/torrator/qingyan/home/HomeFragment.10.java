package com.torrator.qingyan.home;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.setting.ConfirmDialog;

import app.chat.util.VerticalMarginDecoration;
import app.dialog.CustomDialog;
import app.home.ChannelUtils;
import app.home.ScreenUtils;
import app.launcher.ActivityLauncher;
import app.util.AnalyticsReporter;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.JsonUtils;
import app.util.ModelIdMatcher;
import io.SplashDelegate;

public abstract class HomeFragment extends BaseHomeFragment {

    public final String cacheKeyPrefix;
    public final String sessionKeyPrefix;
    public View rootView;
    public String pageId;
    public String agentCode;
    public boolean isActive;
    public boolean cloudKnowledgeEnabled;
    public boolean isCallMode;
    public final int minHeight;
    public SplashDelegate splashDelegate;
    public boolean isLoginRequired;
    public VerticalMarginDecoration marginDecoration;
    public Runnable delayedRunnable;
    public IntelligentAgent intelligentAgent;
    public TextView hintText;
    public TextView subtitleText;
    public String currentTitle;
    public String pendingText;
    public RecyclerView chatRecyclerView;
    public LinearLayout inputBarLayout;
    public ImageView inputBackgroundIcon;
    public FileOperateLayout fileOperateLayout;

    public final int cameraRequestCode;
    public ActivityLauncher bridgeHandler;

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    /**
     * Any previous decoration is removed first, so repeated calls replace the margins instead of
     * stacking them. chatRecyclerView must already be set.
     */
    public void applyListMargin(int bottomMarginPx) {
        if (marginDecoration != null) {
            chatRecyclerView.removeItemDecoration(marginDecoration);
        }
        // Only the bottom margin varies. The top is fixed at 10dp, for example 30px on a screen
        // with a density of 3.0.
        int topMarginPx = ScreenUtils.dp2px(getActivity(), 10.0f);
        marginDecoration = new VerticalMarginDecoration(topMarginPx, bottomMarginPx);
        chatRecyclerView.addItemDecoration(marginDecoration);
    }

    /**
     * 去掉 id 中 "assistant_" 前缀。
     */
    public String stripAssistantPrefix(String id) {
        // Null and empty ids are returned unchanged.
        if (TextUtils.isEmpty(id)) {
            return id;
        }
        // Only one leading prefix is removed, so "assistant_abc" becomes "abc" and
        // "assistant_assistant_x" becomes "assistant_x".
        if (id.startsWith("assistant_")) {
            return id.substring("assistant_".length());
        }
        return id;
    }

    public final boolean isPhotoQuestion() {
        return TextUtils.equals(pageId, "photo_question");
    }

    public String chatMode;

    public void showCancelCollectDialog(String collectId) {
        // The page event is logged when the dialog opens, before the user picks a button.
        AnalyticsReporter.getInstance().trackPageEnter("collect", "collect_pop");
        new CustomDialog(getActivity())
                .build()
                .reset()
                .setTitle(R.string.cancel_collect_dialog_title)
                .setMessage(R.string.cancel_collect_dialog_content)
                .setNegativeButton(R.string.cancel_collect_dialog_btn_cancel, R.color.gray,
                        HomeFragment::onCollectPopCancel)
                .setPositiveButton(R.string.cancel_collect_dialog_btn_confirm, R.color.phone_code_resend,
                        v -> onCollectPopConfirm(collectId, v))
                .show();
    }

    public final void requestConversationStatus() {
        String payload = "";
        // The hint appears 200 ms after the event is sent, whether or not a reply has arrived.
        dispatchWebEvent("getConversationStatus", payload);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::showEngineHint, 200L);
    }



    public void pushConfig() {
        SearchImg searchImg = new SearchImg();
        // The explicit chatMode wins, then "zero" in zero mode, otherwise an empty string. With
        // chat mode off, an empty string is always sent.
        if (AppConfig.getInstance().isChatModeOn()) {
            String chatModePayload;
            if (!TextUtils.isEmpty(chatMode)) {
                chatModePayload = chatMode;
            } else if (AppConfig.getInstance().isZeroMode()) {
                chatModePayload = "zero";
            } else {
                chatModePayload = "";
            }
            searchImg.chat_mode = chatModePayload;
        } else {
            searchImg.chat_mode = "";
        }
        // This is true only when networking is both switched on and available.
        searchImg.is_networking = AppConfig.getInstance().isNetworkingOn() && AppConfig.getInstance().isNetworkingAvailable();
        dispatchWebEvent("updateConfig", JsonUtils.toJson(searchImg));
    }

    public void checkFaceInformation() {
        // The dialog shows only if all three checks pass. Any failed check calls skipFaceConfirm
        // and returns.
        if (!AppConfig.getInstance().isFaceInfoEnabled()) {
            skipFaceConfirm();
            return;
        }
        // Without an agent, an empty id is checked.
        String assistantId = intelligentAgent != null ? intelligentAgent.getAssistant_id() : "";
        if (!ModelIdMatcher.isDeltaModel(assistantId)) {
            skipFaceConfirm();
            return;
        }
        if (!ChannelUtils.isOppo(AppContext.getInstance().getContext())) {
            skipFaceConfirm();
            return;
        }
        // rootView must already be set here.
        ConfirmDialog confirmDialog = new ConfirmDialog(rootView.getContext(), getActivity())
                .setTitle(getString(R.string.face_information_use_confirm_title))
                .setDescription(getString(R.string.face_information_use_confirm_desc))
                .setOkText(getString(R.string.face_information_use_confirm_ok));
        confirmDialog.setOnClickListener(new ConfirmDialog.Listener() {
            @Override
            public void onOkClick() {
                AppConfig.getInstance().setFaceInfoAgreed(false);
                updateDraft(HomeFragment.this);
            }

            // Cancel only closes the dialog and leaves the draft untouched.
            @Override
            public void onCancelClick() {

            }
        });
        confirmDialog.show();
    }


    public boolean isSpecialAgent() {
        // The match is exact against the prefixed code, so an id passed through
        // stripAssistantPrefix will not match.
        return "assistant_65940acff94777010aa6b796".equals(agentCode);
    }

    public void onStateChanged(String type) {
    }

    public void onPostResume() {
    }

}
