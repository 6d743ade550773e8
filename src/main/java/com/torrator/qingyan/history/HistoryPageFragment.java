/*
 * Fragment for the side page that hosts a child HistoryFragment and shows the user's name, avatar
 * and VIP state, a learning-profile or teacher-tools tile, and entries for settings, VIP and my
 * agents. onCreateView binds the views and listeners and registers two result launchers: returning
 * from settings or VIP refreshes the user info, and returning from my agents reloads the child's
 * agent list. onViewCreated sizes the edit shadow after layout and loads the learning profile. The
 * fragment registers on the default EventBus in onResume and unregisters in onPause, so history,
 * login and VIP events are handled only while it is resumed. mIsTeacherUser is shared by the
 * tile's click handler, its text and the profile loading.
 */
package com.torrator.qingyan.history;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.learningprofile.LearningProfileData;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.core.widget.image.CircleImageView;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.LearningProfileDataSource;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.setting.CWebviewActivity;
import com.torrator.qingyan.setting.SettingActivity;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.OpenVideoEvent;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.ScreenUtils;

import go.LoginCallback;
import go.LoginParamsStore;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPageFragment extends Fragment {
    private final static String TAG = "HistoryPageFragment";
    /**
     * Recomputed from AppConfig's edu info at the end of onCreateView and in each onResume. It
     * decides whether the tile acts as teacher tools or as the learning profile.
     */
    private boolean mIsTeacherUser;
    /**
     * Found in this fragment's own layout by container id, so it may be null when that container
     * holds no HistoryFragment; refreshChildHistory checks for this.
     */
    private HistoryFragment mChildFragemtn;
    private ImageView mHistoryState;
    private RelativeLayout mVipLayout;
    private View myData;
    private ImageView mIvTopBg;
    /**
     * Overlay shown while the child history list is in edit state. Its height is set by
     * updateTopShadowHeight once layout has run.
     */
    private View topEditShadow;
    private ImageView mVip;
    private ImageView mVipStone;
    private TextView mVipTip;
    private ImageView mVipGold;
    private ImageView mPcIcon;
    private TextView mTvName;
    private CircleImageView mUserAvatar;
    /**
     * Shared by the settings and VIP screens; either result refreshes the user info view.
     */
    private ActivityResultLauncher<Intent> mToSetActivity; //权益页VIP
    private ActivityResultLauncher<Intent> mToMyAgent;

    /**
     * Set only by a successful learning-profile load. While it is null, tile clicks do nothing for
     * non-teachers and the day count is not filled in.
     */
    private LearningProfileData mLearningProfileData;
    private TextView mTvLearningProfileTitle;
    private TextView mTvLearningProfileStudyDaysNumber;
    private View mLayoutLearningProfile;

    private View mRootView;
    private LinearLayout mSettingLayout;
    private SensorManager sensorManager;

    public final void clearChildState() {

    }

    /**
     * A logged-out user is sent to login. A logged-in click only records the sidebar analytics
     * event.
     */
    private void onMyWorksClick(View v) {
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(getActivity());

        } else {
            clearChildState();
            Map<String, String> properties = new HashMap<>();
            properties.put("ct", "sdbar_tab_click");
            properties.put("extra", "我的作品");
            Analytics.getInstance().trackClickWithParams("sdbar", properties);
        }
    }

    /**
     * The result code is ignored, so the child reloads its agent list after any return from the
     * my-agents page.
     */
    private void refreshChildHistory(ActivityResult result) {
        if (mChildFragemtn != null) {
            mChildFragemtn.loadAgentList();
        }
    }

    /**
     * Acts only for clicks whose view id is iv_setting. It records analytics, then requires login
     * before opening SettingActivity through mToSetActivity, so the user info is refreshed on
     * return.
     */
    private View.OnClickListener HFOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.iv_setting) {
                Map<String, String> properties = new HashMap<>();
                properties.put("ct", "sidebar_setting_cl");
                Analytics.getInstance().trackClickWithParams("cebianlan", properties);
                LoginParamsStore.getInstance().requestLogin(getActivity(), new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The login callback can arrive after the fragment has left its activity,
                        // so nothing is launched without one.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), SettingActivity.class);
                            mToSetActivity.launch(intent);
                        }
                    }

                    @Override
                    public void onLoginCancel() {
                    }

                    @Override
                    public void onLoginFail() {
                    }
                });

            }
        }
    };

    /**
     * Only hides the soft keyboard; onResume calls it after a delay while the home sidebar is
     * open.
     */
    private void showHomeGuide() {
        WindowUtils.hideKeyboard(getActivity(), getActivity());
    }

    /**
     * Height = screen height + bottom of the my-data block + 20dp. For example, on a 2000px screen
     * with the block ending at 400px and 20dp at density 3 (60px), the shadow is 2460px. This must
     * run after layout, or getBottom() is still 0. The cast requires the shadow's parent to be a
     * FrameLayout.
     */
    private void updateTopShadowHeight() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int myDataBottomToHistoryTop = myData.getBottom();

        int screenHeight = ScreenUtils.getScreenHeight(activity);
        int height = screenHeight + myDataBottomToHistoryTop + ScreenUtils.dp2px(activity, 20.0F);

        ViewGroup.LayoutParams shadowLayoutParams = topEditShadow.getLayoutParams();
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) shadowLayoutParams;
        frameLayoutParams.height = height;

        topEditShadow.setLayoutParams(frameLayoutParams);
    }

    /**
     * VIP type 2 is treated as an active member (the same test picks the VIP icon in
     * refreshUserInfoView), so "extra" is "1" only then. Launching through mToSetActivity
     * refreshes the user info when the member page returns.
     */
    private void onVipClick(View v) {
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(getActivity());
        } else {
            Map<String, String> properties = new HashMap<>();
            properties.put("ct", "vip_side_click");

            int vipType = AppConfig.getInstance().getVipType();
            properties.put("extra", vipType == 2 ? "1" : "0");
            Analytics.getInstance().trackClickWithParams("VIP", properties);
            Intent intent = new Intent(getActivity(), ActivateMemberActivity.class);
            intent.putExtra("from", "vip_app_chat_history");
            mToSetActivity.launch(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_history_page, container, false);
        mSettingLayout = (LinearLayout) mRootView.findViewById(R.id.ll_setting);
        mRootView.findViewById(R.id.iv_setting).setOnClickListener(HFOnClickListener);
        mSettingLayout.setOnClickListener(HFOnClickListener);
        mPcIcon = (ImageView) mRootView.findViewById(R.id.iv_pc_logo);

        mVipLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_history_vip);
        mVipTip = (TextView) mRootView.findViewById(R.id.tv_history_vip_tip);
        mVip = (ImageView) mRootView.findViewById(R.id.iv_is_vip);
        mUserAvatar = (CircleImageView) mRootView.findViewById(R.id.iv_user_avatar);
        topEditShadow = mRootView.findViewById(R.id.view_top_edit_shadow);
        mHistoryState = (ImageView) mRootView.findViewById(R.id.tv_history_state);
        mVipStone = (ImageView) mRootView.findViewById(R.id.iv_vip_stone);
        mVipGold = (ImageView) mRootView.findViewById(R.id.iv_vip_gold);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_history_name);
        mIvTopBg = (ImageView) mRootView.findViewById(R.id.iv_histotry_bg);
        myData = mRootView.findViewById(R.id.ll_mine_data_bg);

        mChildFragemtn = (HistoryFragment) getChildFragmentManager().findFragmentById(R.id.fg_history_fragment);

        mLayoutLearningProfile = mRootView.findViewById(R.id.ll_learning_profile_bg);
        mTvLearningProfileTitle = mRootView.findViewById(R.id.tv_learning_profile_title);
        mTvLearningProfileStudyDaysNumber = mRootView.findViewById(R.id.tv_learning_profile_study_days_number);

        // For teachers, the tile opens the fixed assistant through AgentUtils and records its id
        // for analytics. For everyone else it records the click and opens the portfolio URL in a
        // full-screen web view. It does nothing if the profile has not loaded yet and shows a
        // retry toast if the URL is empty.
        mLayoutLearningProfile.setOnClickListener(v -> {
            if (mIsTeacherUser) {
                JSONObject param = new JSONObject();
                try {
                    param.put("assistant_id", "698aaaa58a99e0685622d5bc");
                    AgentUtils.startAgentActivity(getActivity(), "698aaaa58a99e0685622d5bc", param);
                } catch (JSONException e) {
                    Logger2.error(TAG, "failed to startAgentActivity", e);
                }

                Map<String, String> properties = new HashMap<>();
                properties.put("ct", "teacher_tool_cl");
                properties.put("asid", "698aaaa58a99e0685622d5bc");
                Analytics.getInstance().trackClickWithParams("cebianlan", properties);
            } else {
                Analytics.getInstance().trackClick("cebianlan", "learning_file");
                if (mLearningProfileData == null) {
                    return;
                }
                String url = mLearningProfileData.getPortfolio_url();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToastAsync("遇到小小问题，请稍后重试");
                    return;
                }

                Intent intent = new Intent(getContext(), FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.ll_mine_data).setOnClickListener(this::onMyWorksClick);
        // The login check happens at click time; only a logged-in user reaches the my-agents web
        // page, and its result reloads the child history.
        mRootView.findViewById(R.id.ll_mine_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                } else {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("ct", "sdbar_tab_click");
                    properties.put("extra", "我的智能体");
                    Analytics.getInstance().trackClickWithParams("sdbar", properties);
                    Intent intent = new Intent(getContext(), CWebviewActivity.class);
                    intent.putExtra("url", ApiUrls.getMyAgentsUrl());
                    intent.putExtra("title", "我的智能体");
                    mToMyAgent.launch(intent);
                }

            }
        });

        refreshUserInfoView();
        // The listeners above read these launchers only when clicked, and no click can happen
        // before this method returns, so registering them here is enough.
        mToSetActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> refreshUserInfoView());
        mToMyAgent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> refreshChildHistory(result));
        ConstraintLayout layout = mRootView.findViewById(R.id.ll_parent);
        FrameLayout.LayoutParams linInfoParam = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // Pushes the content below the status bar by using its height as the top margin. The cast
        // requires ll_parent's parent to be a FrameLayout.
        linInfoParam.setMargins(linInfoParam.leftMargin, WindowUtils.getStatusBarHeight(getActivity()), linInfoParam.rightMargin, linInfoParam.bottomMargin);
        layout.setLayoutParams(linInfoParam);

        updateThemeColors(); // 初始化主题颜色
        // Must be set before onViewCreated calls loadLearningProfile, which branches on it.
        mIsTeacherUser = checkTeacherUser();
        return mRootView;
    }

    /**
     * Runs on the main thread and only between onResume and onPause. The keyboard is hidden for
     * every history event, even one whose action is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        if (getActivity() != null) {
            WindowUtils.hideKeyboard(getActivity(), getActivity());
        }
        String eventName = event.getAction();

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        if (eventName.equals(HistoryEvent.HISTORY_DATA)) {
            refreshUserInfoView();
        } else if (eventName.equals(HistoryEvent.HISTORY_PAGE_FINSH)) {
            refreshUserInfoView();
            topEditShadow.setVisibility(View.GONE);
        } else if (eventName.equals(HistoryEvent.HISTORY_SWITCH_EDIT_STATE)) {
            // Edit switches that come from the history dialog leave this page's shadow unchanged.
            if (!event.isHistoryDiloag()) {
                if (event.isEditState) {
                    topEditShadow.setVisibility(View.VISIBLE);
                } else {
                    topEditShadow.setVisibility(View.GONE);
                }
            }

        } else if (TextUtils.equals(eventName, HistoryEvent.HISTORY_PAGE_SHOW)) {
            loadLearningProfile();
        }
    }

    /**
     * Called at view creation, on resume, on history data or page-finish events, after VIP success
     * and on return from settings or VIP. It sets the VIP icon (type 2 = VIP), hides the stone and
     * gold badges, and shows the nickname or a login prompt. It loads the avatar with a
     * placeholder and error image, then re-attaches the VIP click handler.
     */
    public final void refreshUserInfoView() {
        mVip.setImageResource(AppConfig.getInstance().getVipType() == 2 ? R.drawable.icon_vip_true : R.drawable.icon_vip_false);
        mVipStone.setVisibility(View.GONE);
        mVipGold.setVisibility(View.GONE);
        if (AppConfig.getInstance().getVipExpireTime() != -1) {
            String endTime = AppConfig.getInstance().getVipExpireTime() * 1000 + "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String timeStr = sdf.format(Long.parseLong(endTime));
        }
        mTvName.setText(AppConfig.getInstance().isLoggedIn() ? AppConfig.getInstance().getNickname() : "点击登录");
        Glide.with(AppContext.getInstance().getContext()).load(AppConfig.getInstance().getAvatarUrl())
                .placeholder(R.drawable.ic_title_user)
                .error(R.drawable.ic_title_user)
                .into(mUserAvatar);

        mVipLayout.setOnClickListener(this::onVipClick);
    }

    /**
     * Because it is sticky, a matching event posted before registration is delivered as soon as
     * onResume registers. This handler only logs the menu name.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(TreeItem menu) {

        Logger2.info("-----> banner onLoginSuccessEvent = " + menu.getName());
    }

    /**
     * Also sticky, so a VIP success posted while the page was paused still refreshes the user info
     * on the next resume; other event names are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVipEvent(OpenVideoEvent event) {
        String eventName = event.getName();
        if (TextUtils.isEmpty(eventName)) return;
        if (eventName.equals("open_vip_sucess")) {
            refreshUserInfoView();
        }

    }

    /**
     * Unregistering here pairs with the register call in onResume; without it a second register on
     * the next resume would fail.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        // The teacher flag is recomputed before registering, so events and sticky deliveries
        // during register see the current value. The keyboard is hidden 100ms later only if the
        // home sidebar is open.
        super.onResume();
        mIsTeacherUser = checkTeacherUser();
        if (HomePagerActivity.sidebarOpened) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                showHomeGuide();
            }, 100);
        }
        EventBus.getDefault().register(this);
        refreshUserInfoView();
        updateLearningProfileText();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the height calculation until the view has been laid out, when
        // myData.getBottom() is valid.
        topEditShadow.post(() -> {
            updateTopShadowHeight();
        });
        loadLearningProfile();
    }

    /**
     * Teachers skip the network call and only get the teacher-tools text. Others request the
     * profile: null data is logged and ignored, a response after the fragment has lost its
     * activity is dropped, and success shows the tile and stores the data. On failure the tile is
     * hidden.
     */
    public final void loadLearningProfile() {
        if (mIsTeacherUser) {
            updateLearningProfileText();
        } else {
            LearningProfileDataSource.INSTANCE.learningProfile(new AMRetrofitCallback<LearningProfileData>() {
                @Override
                public void success(LearningProfileData data) {
                    if (data == null) {
                        Logger2.warn(TAG, "failed to learningProfile, e: LearningProfileData is null.");
                        return;
                    }
                    if (getActivity() == null || isDetached()) {
                        return;
                    }
                    mLayoutLearningProfile.setVisibility(View.VISIBLE);
                    mLearningProfileData = data;
                    updateLearningProfileText();

                }

                @Override
                public void failed(int errorCode, String errorMsg) {
                    Logger2.warn(TAG, "failed to learningProfile, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
                    mLayoutLearningProfile.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Missing edu info counts as not a teacher.
     */
    public final boolean checkTeacherUser() {
        UserInfo.EduExtInfo eduExtInfo = AppConfig.getInstance().getEduExtInfo();
        return eduExtInfo != null && eduExtInfo.isTeacherUser();
    }

    /**
     * Picks the dark or light colors for the root background and the edit shadow depending on
     * whether dark mode is locked; it is called once from onCreateView.
     */
    public final void updateThemeColors() {
        if (DarkModeUtils.isDarkModeLocked()) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.bg_my_work_status_bar_dark));
            topEditShadow.setBackgroundColor(getResources().getColor(R.color.color_edit_history_top_shadow_dark));
        } else {
            mRootView.setBackgroundColor(getResources().getColor(R.color.white));
            topEditShadow.setBackgroundColor(getResources().getColor(R.color.color_edit_history_top_shadow));
        }
    }

    /**
     * Teachers get the teacher-tools title and icon and an empty day count. Others get the
     * learning-profile title and icon. The usage day count is filled into the
     * learning_profile_study_days_number format only once profile data exists; until then the
     * previous text remains.
     */
    public final void updateLearningProfileText() {
        int resId = R.drawable.icon_learning_profile;
        if (mIsTeacherUser) {
            resId = R.drawable.icon_teacher_tools;
            mTvLearningProfileTitle.setText("教师工具");
            mTvLearningProfileTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            mTvLearningProfileStudyDaysNumber.setText("");
        } else {
            mTvLearningProfileTitle.setText("学习档案");
            mTvLearningProfileTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

            if (mLearningProfileData == null) {
                return;
            }
            int studyDaysNumber = mLearningProfileData.getUsage_days();
            String text = String.format(getString(R.string.learning_profile_study_days_number), studyDaysNumber);
            mTvLearningProfileStudyDaysNumber.setText(text);
        }
    }
}
