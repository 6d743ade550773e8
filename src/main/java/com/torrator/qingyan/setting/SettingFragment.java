/*
 * Drives the settings and personal profile screen. onCreateView inflates the layout, caches its
 * views, wires one shared click listener to the rows and fills labels from AppConfig, then starts
 * server requests for the profile, the unread-order badge and the privacy red dots.
 * SFOnClickListener routes each click by view id: it opens another screen, flips a stored setting,
 * or calls the server and changes AppConfig only when the call succeeds. Results from child
 * screens come back through activity-result launchers, which refresh the voice label, the order
 * badge, the membership card or the avatar. Membership success also arrives as a sticky EventBus
 * event, which is received only between onResume and onPause.
 */
package com.torrator.qingyan.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.EnvirSettingActivity;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.MyOrderFeedInfo;
import com.torrator.qingyan.bean.UserProfile;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.core.study.mode.StudyModeMainActivity;
import com.torrator.qingyan.home.AboutUsActivity;
import com.torrator.qingyan.login.AuthenticationActivity;
import com.torrator.qingyan.memory.MemoryManagerActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.pay.MyOrderDetailActivity;
import com.torrator.qingyan.setting.timbre.TimbreSettingsActivity;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppInstallChecker;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.CookieUtils;
import app.util.OpenVideoEvent;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.auth.LoginUtils;

import app.home.PrivacyUpdateChecker;

import app.dialog.LoadingDialogManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most view fields stay null until onCreateView and initVipInfo have run, so any method that
 * touches them needs the view to exist first.
 */
public class SettingFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mRootView;
    private TextView mTvMemory;
    private View mTvMemoryLine;
    private TextView mTvEditPassword;
    private TextView mTvTeenMode;
    private TextView mVipTip;
    private EditText mDeviceId;
    private EditText mPushid;
    private CheckBox mWebviewCache;
    private CheckBox m4oCheckBox;
    private RelativeLayout mCloudSaveServer; //云同步开关项
    private ImageView mVipContent;
    private TextView mVipNumber;
    private TextView mVipSumbmit;
    private TextView mSettingTip;
    private LinearLayout mOrder;
    private ImageView mUserVipBg;
    private LinearLayout mVideoOrder;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private ImageView mVipTag;
    private ImageView mVipTagBig;
    private ImageView ivCloudState;
    private RelativeLayout mVipHeader;
    private LinearLayout mllenvir;
    private String status;
    /**
     * Registered in onCreate; its callback runs on every return from the timbre screen, whatever
     * the result code.
     */
    private ActivityResultLauncher<Intent> mTTSVoiceTypeLauncher;
    private TextView mTvVoiceType;
    private ImageView ivRedPrivacy;
    private ImageView ivRedAgreement;
    private ImageView ivRedPersonInfo;
    private ImageView ivRedThirdShare;
    /**
     * mOrderLauncher is registered in onCreate, while mModifyNickName and mActMember are
     * registered in onCreateView.
     */
    private ActivityResultLauncher<Intent> mOrderLauncher;
    private ActivityResultLauncher<Intent> mModifyNickName;
    private ActivityResultLauncher<Intent> mActMember;

    private RelativeLayout mAvatarBg;
    private TextView mTvStudyModeStatus;
    private CheckBox mCheckBoxAlipaySandbox;

    private String mAvatarUrl;

    /**
     * Shared by every clickable row and dispatched by view id in one if-else chain, so a new
     * clickable view needs both a setOnClickListener call and a branch here. It reads mRootView,
     * which is only set once onCreateView has run.
     */
    private View.OnClickListener SFOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_memory) {
                Intent intent = new Intent(mRootView.getContext(), MemoryManagerActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_edit_password) {
                Analytics.getInstance().trackClick("cebianlan", "password_change");
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.ll_teen_mode) {
                // Reads the stored teen flag, writes its opposite and sets the label to match, so
                // the label follows the stored state without being read again.
                if (AppConfig.getInstance().isTeenModeEnabled(mRootView.getContext())) {
                    AppConfig.getInstance().setTeenModeEnabled(mRootView.getContext(), false);
                    mTvTeenMode.setText("已关闭");
                } else {
                    Analytics.getInstance().trackClick("gerenye", "teen_mode");
                    AppConfig.getInstance().setTeenModeEnabled(mRootView.getContext(), true);
                    mTvTeenMode.setText("已开启");
                }
            } else if (v.getId() == R.id.tv_logout) {
                showLogoutDialog();
            } else if (v.getId() == R.id.tv_about) {
                Analytics.getInstance().trackClick("gerenye","self_aboutus");
                Intent intent = new Intent(mRootView.getContext(), AboutUsActivity.class);
                intent.putExtra("title", getResources().getString(R.string.about_title));
                startActivity(intent);
            } else if (v.getId() == R.id.tv_feedback) {
                Analytics.getInstance().trackClick("gerenye","self_feedback");
                Intent intent = new Intent(mRootView.getContext(), FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", ApiUrls.getFeedbackUrl());
                startActivity(intent);
            } else if (v.getId() == R.id.tv_privacy) {
                Analytics.getInstance().trackClick("xieyi", "check_pri");
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url));
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title));
                startActivity(intent);
                // The read time is recorded only while the red dot is showing, so later taps after
                // the dot is gone keep the first time; the agreement, personal-info and
                // third-share rows below follow the same pattern.
                if (ivRedPrivacy.getVisibility() == View.VISIBLE) {
                    ivRedPrivacy.setVisibility(View.GONE);
                    AppConfig.getInstance().setPrivacyReadTime(System.currentTimeMillis());
                }
            } else if (v.getId() == R.id.tv_agreement) {
                Analytics.getInstance().trackClick("xieyi", "check_agree");
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url));
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title));
                startActivity(intent);
                if (ivRedAgreement.getVisibility() == View.VISIBLE) {
                    ivRedAgreement.setVisibility(View.GONE);
                    AppConfig.getInstance().setAgreementReadTime(System.currentTimeMillis());
                }
            } else if (v.getId() == R.id.ll_flzx_type) {
                doWelfareCenter();
            } else if (v.getId() == R.id.tv_person_info) {
                Analytics.getInstance().trackClick("xieyi", "check_agree");
                Intent intent = new Intent(mRootView.getContext(), FullScreenWebViewContainerActivity.class);
                intent.putExtra("url", ApiUrls.getPersonalAgreementsUrl());
                startActivity(intent);
                if (ivRedPersonInfo.getVisibility() == View.VISIBLE) {
                    ivRedPersonInfo.setVisibility(View.GONE);
                    AppConfig.getInstance().setPersonInfoReadTime(System.currentTimeMillis());
                }
            } else if (v.getId() == R.id.tv_third_share_info) {
                Analytics.getInstance().trackClick("xieyi", "check_agree");
                Intent intent = new Intent(mRootView.getContext(), CWebviewActivity.class);
                intent.putExtra("url", ApiUrls.getZhiqiSdkListUrl());
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.setting_third_libray_share_info));
                startActivity(intent);
                if (ivRedThirdShare.getVisibility() == View.VISIBLE) {
                    ivRedThirdShare.setVisibility(View.GONE);
                    AppConfig.getInstance().setThirdShareReadTime(System.currentTimeMillis());

                }
            } else if (v.getId() == R.id.rl_setting_back) {
                getActivity().finish();
            } else if (v.getId() == R.id.rl_sign_out) {
                Intent intent = new Intent(mRootView.getContext(), UserAcountActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_user_info || v.getId() == R.id.iv_user_avatar) {
                Intent intent = new Intent(mRootView.getContext(), UserInfoSetActivity.class);
                mModifyNickName.launch(intent);
            } else if (v.getId() == R.id.ll_environment_change) {
                Intent intent = new Intent(mRootView.getContext(), EnvirSettingActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.ll_darkmode) {
                Analytics.getInstance().trackClick("gerenye", "darkmode");
                Intent intent = new Intent(mRootView.getContext(), DarkmodeActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.ll_voice_type) {
                Analytics.getInstance().trackClick("gerenye", "voice_set");
                Intent intent = new Intent(mRootView.getContext(), TimbreSettingsActivity.class);
                mTTSVoiceTypeLauncher.launch(intent);
            } else if (v.getId() == R.id.layout_study_mode) {
                StudyModeMainActivity.StudyModeLauncher.INSTANCE.start(getActivity());
            } else if (v.getId() == R.id.tv_vip_submit) {//续费会员

                // Member status maps to ctvl as 2 to "ing", 1 to "new" and any other value to
                // "old"; for example status 0 gives "old".
                Map<String, String> map = new HashMap<>();
                map.put("ct", "self_pay_click");
                map.put("ctvl", AppConfig.getInstance().getMemberStatus() == 2? "ing": (AppConfig.getInstance().getMemberStatus() == 1? "new": "old"));//pay_列表页-拉起收银台面板原因（new新用户，old过期用户，ing会员内）
                Analytics.getInstance().trackClickWithParams("pay", map);

                Map<String, String> mapVip = new HashMap<>();
                mapVip.put("ct", "vip_profile_click");
                // extra is "1" only for status 2 and "0" for every other status.
                mapVip.put("extra", AppConfig.getInstance().getMemberStatus() == 2? "1": "0");
                Analytics.getInstance().trackClickWithParams("VIP", mapVip);

                Intent intent = new Intent(getActivity(), ActivateMemberActivity.class);
                intent.putExtra("from", "vip_app_user_center");
                // Launched through mActMember so that initVipData redraws the membership card on
                // return, whatever the result.
                mActMember.launch(intent);
            } else if (v.getId() == R.id.ll_myorder || v.getId() == R.id.ll_video_order) {
                Analytics.getInstance().trackClick("pay", "self_order_click");
                Intent intent = new Intent(mRootView.getContext(), MyOrderDetailActivity.class);
                mOrderLauncher.launch(intent);
            } else if (v.getId() == R.id.rl_save_server) {
                // A throttled tap is dropped before any vibration, analytics or request happens.
                if (ClickThrottle.isThrottled()) {
                    return;
                }
                AppUtils.vibrate(AppContext.getInstance().getContext());

                Map<String, String> map = new HashMap<>();
                map.put("ct", "cloud_storage_syn_click");
                map.put("ctvl", AppConfig.getInstance().getMemberStatus() + "");
                map.put("extra", AppConfig.getInstance().isCloudSaveEnabled()? "2": "1");//是否开启自动保存-本次点击结果（1开启，2取消）
                Analytics.getInstance().trackClickWithParams("cloud", map);

                // The request asks for the opposite of the stored flag; if cloud save is now
                // enabled, it sends enabled=false.
                JSONObject param = new JSONObject();
                try {
                    boolean bOpen = !AppConfig.getInstance().isCloudSaveEnabled();
                    param.put("enabled", bOpen);
                } catch (Exception e) {
                }
                // AppConfig is left alone until the server replies with success, so a failed
                // request keeps the switch icon as it was.
                AMServer.upDateCloudKnowOpenState(param, new AMRetrofitCallback<Object>() {
                    @Override
                    public void failed(int code, String msg) {
                        LoadingDialogManager.getInstance().dismiss();
                    }

                    @Override
                    public void success(Object result) {
                        // Success flips the currently stored flag rather than storing bOpen, then
                        // redraws the icon and picks the toast text from the new value.
                        AppConfig.getInstance().setCloudSaveEnabled(!AppConfig.getInstance().isCloudSaveEnabled());
                        upDateCloudbtnState();
                        if (AppConfig.getInstance().isCloudSaveEnabled()) {
                            // The toast is skipped when the fragment is detached or its activity
                            // is finishing, because it needs a live activity.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ToastUtils.showToastOnMain(getActivity(), "已开启文档、图片自动云存储");
                        } else {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ToastUtils.showToastOnMain(getActivity(), "已关闭文档、图片自动云存储");
                        }
                    }
                });
            }
        }
    };

    /**
     * Sticky subscription: EventBus hands over the last posted sticky OpenVideoEvent when register
     * runs in onResume, so a membership-success event posted while this fragment was paused still
     * refreshes the card on return. Only the name "open_vip_sucess" is acted on; null, empty or
     * other names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOpenVipEvent(OpenVideoEvent openVideoEvent) {
        String sTag = openVideoEvent.getName();
        if (TextUtils.isEmpty(sTag)) {
            return;
        }
        if (sTag.equals("open_vip_sucess")) {
            initVipInfo();
        }
    }

    /**
     * Asks PrivacyUpdateChecker, passing false, and reacts only to needShowRed by showing the
     * matching red dot; needShowDialog and noNeedShow do nothing here. It needs the four red-dot
     * views, which is why onCreateView calls it last. It returns early when the fragment has no
     * activity.
     */
    private void checkPrivacyUpdate() {
        if(getActivity() == null) {
            return;
        }
        PrivacyUpdateChecker.PrivacyUpdateCallback privacyUpdateCallback = new PrivacyUpdateChecker.PrivacyUpdateCallback() {
            @Override
            public void needShowDialog(final String sUrl) {

            }

            @Override
            public void needShowRed(final int iType) {
                // Each type is compared on its own, so one callback shows one dot, and several
                // dots need several callbacks.
                if (iType == PrivacyUpdateChecker.TYPE_PRIVACY) {
                    ivRedPrivacy.setVisibility(View.VISIBLE);
                }
                if (iType == PrivacyUpdateChecker.TYPE_AGREEMENT) {
                    ivRedAgreement.setVisibility(View.VISIBLE);
                }
                if (iType == PrivacyUpdateChecker.TYPE_PERSON_INFO) {
                    ivRedPersonInfo.setVisibility(View.VISIBLE);
                }
                if (iType == PrivacyUpdateChecker.TYPE_THIRD_SHARE) {
                    ivRedThirdShare.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void noNeedShow() {
            }
        };
        PrivacyUpdateChecker checker = new PrivacyUpdateChecker();
        checker.checkPrivacyUpdate(getActivity(), false, privacyUpdateCallback);
    }

    /**
     * The click is logged before the URL and activity checks, so it is counted even when an empty
     * URL means nothing opens.
     */
    private void doWelfareCenter() {
        Map<String, String> map = new HashMap<>();
        map.put("bt", "cl");
        map.put("ct", "benefit_center_click");
        map.put("pd", "zpqy");
        Analytics.getInstance().trackClickWithParams("activity", map);

        String welfareUrl = ApiUrls.getWelfareCenterUrl();
        if (TextUtils.isEmpty(welfareUrl)) {
            return;
        }
        Activity ctx = getActivity();
        if (ctx == null) {
            return;
        }

        Intent intent = new Intent(ctx, FullScreenWebViewContainerActivity.class);
        intent.putExtra("url", welfareUrl);
        ctx.startActivity(intent);
    }

    /**
     * The arguments go into a Bundle, which the framework keeps across fragment recreation;
     * onCreate reads them back from it.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the membership header and the first order row, and hides the second order row and the
     * cloud-save row. It uses mOrder and mVideoOrder, which initVipInfo assigns, so it must run
     * after initVipInfo.
     */
    private void setPayVipState() {
        mVipHeader.setVisibility(View.VISIBLE);
        mOrder.setVisibility(View.VISIBLE);
        mVideoOrder.setVisibility(View.GONE);

        mCloudSaveServer.setVisibility(View.GONE);
    }

    /**
     * Fetches the server profile and applies the nickname and the avatar, each only when it is
     * non-null. A failure keeps the cached name that initVipInfo showed. It is called on view
     * creation, after a profile edit returns OK, and after an avatar upload succeeds.
     */
    public void getUserInfo() {
        AMServer.getUserProfile(new AMRetrofitCallback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile) {
                if (userProfile != null) {
                    if (userProfile.nickname != null) {
                        mUserName.setText(userProfile.nickname.show_value);
                    }
                    if (userProfile.avatar != null) {
                        // This return skips only the avatar load; the nickname has already been
                        // set above.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (mUserAvatar != null) {
                            // override caps the decode at 1024×1024, and thumbnail(0.25f) first
                            // loads a preview at a quarter of that size, about 256×256. The
                            // default user icon is shown while loading and on error.
                            Glide.with(getActivity())
                                    .load(userProfile.avatar.show_value)
                                    .placeholder(R.drawable.ic_title_user)
                                    .error(R.drawable.ic_title_user)
                                    .thumbnail(0.25f)
                                    .override(1024, 1024)
                                    .into(mUserAvatar);
                        }
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * Only delegates to the superclass; configuration changes get no extra handling here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is built with the plain constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Registered in onCreate, before the fragment is started, as the Activity Result API
        // requires.
        mTTSVoiceTypeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult o) {
                // Runs for any result code, including cancel, so the label is re-read from
                // AppConfig and the local broadcast goes out even when the timbre did not change.
                updateTTSVoiceType();
                Intent intent = new Intent("com.torrator.qingyan.call.ACTION_TIMBRE_CHANGE");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        // Returning from the order details screen reloads the unread-order badge.
        mOrderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult o) {
                getMyOrderFeedInfo();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        WindowUtils.setStatusBarColor(getActivity(), R.color.background_gray);
        mRootView.findViewById(R.id.ll_teen_mode).setOnClickListener(SFOnClickListener);
        mTvTeenMode = (TextView) mRootView.findViewById(R.id.tv_teen_mode);
        // The label is set from the stored flag once here; after that, the teen-mode click branch
        // keeps it up to date.
        mTvTeenMode.setText(AppConfig.getInstance().isTeenModeEnabled(mRootView.getContext()) ? "已开启" : "已关闭");

        mRootView.findViewById(R.id.tv_feedback).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_about).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_logout).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.rl_setting_back).setOnClickListener(SFOnClickListener);
        mTvMemory = (TextView) mRootView.findViewById(R.id.tv_memory);
        mTvMemoryLine = mRootView.findViewById(R.id.tv_memory_line);
        mTvMemory.setOnClickListener(SFOnClickListener);
        mTvEditPassword = (TextView) mRootView.findViewById(R.id.tv_edit_password);
        mTvEditPassword.setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_privacy).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_agreement).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.rl_sign_out).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.rl_user_info).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_person_info).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.tv_third_share_info).setOnClickListener(SFOnClickListener);
        mRootView.findViewById(R.id.ll_flzx_type).setOnClickListener(SFOnClickListener);

        // setPayVipState later shows the header and hides the cloud-save row found here.
        mVipHeader = (RelativeLayout) mRootView.findViewById(R.id.rl_vip_header);
        mCloudSaveServer = (RelativeLayout) mRootView.findViewById(R.id.rl_save_server);
        mCloudSaveServer.setOnClickListener(SFOnClickListener);

        mllenvir = (LinearLayout) mRootView.findViewById(R.id.ll_environment);

        mDeviceId = (EditText) mRootView.findViewById(R.id.tv_device_id);

        ivRedPrivacy = (ImageView) mRootView.findViewById(R.id.iv_red_privacy);
        ivRedAgreement = (ImageView) mRootView.findViewById(R.id.iv_red_agreement);
        ivRedPersonInfo = (ImageView) mRootView.findViewById(R.id.iv_red_person_info);
        ivRedThirdShare = (ImageView) mRootView.findViewById(R.id.iv_red_third_share_info);
        mVipTagBig = (ImageView) mRootView.findViewById(R.id.iv_vip_tag_big);

        Analytics.getInstance();
        mDeviceId.setText(Analytics.androidId);


        mRootView.findViewById(R.id.ll_environment_change).setOnClickListener(SFOnClickListener);

        mPushid = (EditText) mRootView.findViewById(R.id.tv_push_id);
        // Shows the push registration id from the JPush SDK.
        mPushid.setText(JPushInterface.getRegistrationID(getActivity()));

        mWebviewCache = (CheckBox) mRootView.findViewById(R.id.cb_webview_cache);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // fire the listener and its toast; the two checkboxes below use the same order.
        mWebviewCache.setChecked(AppConfig.getInstance().isWebviewCacheEnabled(getActivity()));
        mWebviewCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is stored at once, and the toast tells the user to restart the app for
                // it to take effect.
                AppConfig.getInstance().setWebviewCacheEnabled(getActivity(), isChecked);
                ToastUtils.showToastOnMain(getActivity(), "切换成功，请重启app");
            }
        });

        m4oCheckBox = (CheckBox) mRootView.findViewById(R.id.cb_four_o);
        m4oCheckBox.setChecked(AppConfig.getInstance().isFourOEnabled(getActivity()));
        m4oCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppConfig.getInstance().setFourOEnabled(getActivity(), isChecked);
                if (isChecked) {
                    ToastUtils.showToastOnMain(getActivity(), "切换成功，打开4o会打印日志");
                } else {
                    ToastUtils.showToastOnMain(getActivity(), "切换成功，打开4o不会打印日志");
                }
            }
        });

        mCheckBoxAlipaySandbox = mRootView.findViewById(R.id.cb_alipay_sandbox);
        mCheckBoxAlipaySandbox.setChecked(AppConfig.getInstance().isAlipaySandboxEnabled(getContext()));
        mCheckBoxAlipaySandbox.setOnCheckedChangeListener((compoundButton, b) -> {
            AppConfig.getInstance().setAlipaySandboxEnabled(getActivity(), b);
            ToastUtils.showToastOnMain(getActivity(), "切换成功，请重启app");
        });

        // The environment block is shown only when AppInstallChecker reports a debuggable build.
        if (AppInstallChecker.isDebuggable()) {
            mllenvir.setVisibility(View.VISIBLE);
        } else {
            mllenvir.setVisibility(View.GONE);
        }

        // The dark mode row is hidden below API level 29 (Android 10); its listener is still
        // attached, but a hidden row cannot be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mRootView.findViewById(R.id.ll_darkmode).setVisibility(View.GONE);
        }
        mRootView.findViewById(R.id.ll_darkmode).setOnClickListener(SFOnClickListener);
        TextView tvCurDarkmode = (TextView) mRootView.findViewById(R.id.tv_cur_darkmode);
        // -1 shows "follow system", 2 shows "dark", and any other value, 1 included, falls through
        // to "light".
        int currentDarkMode = AppConfig.getInstance().getDarkModeSetting(mRootView.getContext());
        if (currentDarkMode == -1) {
            tvCurDarkmode.setText("跟随系统");
        } else if (currentDarkMode == 2) {
            tvCurDarkmode.setText("暗色");
        } else {
            tvCurDarkmode.setText("亮色");
        }

        mRootView.findViewById(R.id.ll_voice_type).setOnClickListener(SFOnClickListener);
        mTvVoiceType = (TextView) mRootView.findViewById(R.id.tv_cur_voice_type);
        // updateTTSVoiceType writes to mTvVoiceType, so it must run after the lookup above.
        updateTTSVoiceType();

        mRootView.findViewById(R.id.layout_study_mode).setOnClickListener(SFOnClickListener);
        mTvStudyModeStatus = mRootView.findViewById(R.id.tv_study_mode_status);
        // This label is read only when the view is created; the study mode row starts its screen
        // without a result launcher, so the label changes only when the view is created again.
        mTvStudyModeStatus.setText(AppConfig.getInstance().isStudyModeEnabled() ? "已开启" : "未开启");

        ivCloudState = (ImageView) mRootView.findViewById(R.id.iv_cloud_open_state);
        // upDateCloudbtnState needs ivCloudState from the line above, and initVipInfo assigns the
        // profile views that setPayVipState, getUserInfo and the launcher below all use.
        upDateCloudbtnState();
        initVipInfo();
        // 修改头像与昵称
        mModifyNickName = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Two result codes are handled. RESULT_OK means the nickname or avatar was saved, so
            // the profile is reloaded from the server and the cached values are shown at once.
            // Code 100 brings a new avatar URL in the "avatar" extra, which still has to be
            // uploaded. Any other code does nothing.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // 修改成功之后刷新信息
                getUserInfo();
                // The cached avatar is loaded only when its URL is non-empty; otherwise the
                // current image stays.
                if (!TextUtils.isEmpty(AppConfig.getInstance().getUserAvatarUrl())) {
                    Glide.with(getActivity())
                            .load(AppConfig.getInstance().getUserAvatarUrl())
                            .placeholder(R.drawable.ic_title_user)
                            .error(R.drawable.ic_title_user)
                            .thumbnail(0.25f)
                            .override(1024, 1024)
                            .into(mUserAvatar);
                }

                mUserName.setText(AppConfig.getInstance().getUserName());
            } else if (result.getResultCode() == 100) {
                String url = null;
                Intent data = result.getData();
                if (data != null) {
                    url = data.getStringExtra("avatar");
                }
                // The loading dialog is shown only when an upload actually starts, and both
                // callbacks of upDateAvatarServer dismiss it.
                if (url != null && getActivity() != null) {
                    // 显示loading
                    LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "审核中...");
                    upDateAvatarServer(url);
                }
            }
        });

        // Any result redraws the card from AppConfig through initVipData alone, because
        // initVipInfo has already found the views.
        mActMember = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> initVipData());

        // Must follow initVipInfo, which assigns mOrder and mVideoOrder.
        setPayVipState();

        // The network requests start only after every view their callbacks touch has been
        // assigned.
        getUserInfo();

        getMyOrderFeedInfo();
        setMemoryState();
        checkPrivacyUpdate();
        return mRootView;
    }

    /**
     * The icon shows only the stored flag; callers change the flag first and then call this to
     * redraw.
     */
    private void upDateCloudbtnState() {
        if (AppConfig.getInstance().isCloudSaveEnabled()) {
            ivCloudState.setImageResource(R.drawable.icon_turn_on);
        } else {
            ivCloudState.setImageResource(R.drawable.icon_turn_off);
        }
    }

    /**
     * Looks up the two badge views on every call. On success both badges follow the unread count:
     * 3 shows them and 0 hides them. A failure leaves them as they were.
     */
    private void getMyOrderFeedInfo() {
        RelativeLayout mOrderTip = (RelativeLayout) mRootView.findViewById(R.id.rl_order_tip);
        RelativeLayout mVideoOrderTip = (RelativeLayout) mRootView.findViewById(R.id.rl_videoorder_tip);
        AMServer.getMyOrderFeedinfo(new AMRetrofitCallback<MyOrderFeedInfo>() {
            @Override
            public void success(MyOrderFeedInfo data) {
                if (data.getUnread_num() > 0) {
                    mOrderTip.setVisibility(View.VISIBLE);
                    mVideoOrderTip.setVisibility(View.VISIBLE);
                } else {
                    mOrderTip.setVisibility(View.GONE);
                    mVideoOrderTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while paused are missed unless they are
        // sticky, as the one onOpenVipEvent subscribes to is.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds and caches the profile and membership views, attaches the click listener to the avatar
     * and both order rows, shows the cached user name, then draws the card. It runs on view
     * creation and again on each membership-success event, finding the views anew each time.
     */
    private void initVipInfo() {
        mUserVipBg = (ImageView) mRootView.findViewById(R.id.iv_user_vip_bg);
        mUserAvatar = (ImageView) mRootView.findViewById(R.id.iv_user_avatar);
        mUserAvatar.setOnClickListener(SFOnClickListener);
        mUserName = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mUserName.setText(AppConfig.getInstance().getUserName());
        mVipTag = (ImageView) mRootView.findViewById(R.id.iv_vip_tag);
        mVipTip = (TextView) mRootView.findViewById(R.id.tv_user_vip_tip);
        mVipContent = (ImageView) mRootView.findViewById(R.id.iv_user_vip_content);
        mVipNumber = (TextView) mRootView.findViewById(R.id.tv_user_vip_number);
        mVipSumbmit = (TextView) mRootView.findViewById(R.id.tv_vip_submit);
        mOrder = (LinearLayout) mRootView.findViewById(R.id.ll_myorder);
        mVideoOrder = (LinearLayout) mRootView.findViewById(R.id.ll_video_order);
        mSettingTip = (TextView) mRootView.findViewById(R.id.tv_setting_tip);
        mOrder.setOnClickListener(SFOnClickListener);
        mVideoOrder.setOnClickListener(SFOnClickListener);
        mAvatarBg = (RelativeLayout) mRootView.findViewById(R.id.rl_user_avatar);
        initVipData();
    }


    /**
     * Draws the membership card from the member status and expiry time in AppConfig. Going by its
     * texts, status 2 is treated as a current member, 1 as never a member, and any other value as
     * expired.
     */
    private void initVipData() {
        String mExprireDate = "";

        // The stored time is multiplied by 1000 because Date takes milliseconds, so it is kept in
        // seconds. A value of 0 or less leaves the date empty, and the tip text then has no date
        // in it.
        if(AppConfig.getInstance().getVipExpireTime() > 0) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            mExprireDate = sdf.format(new Date(AppConfig.getInstance().getVipExpireTime() * 1000));
        }

        if (AppConfig.getInstance().getMemberStatus() == 2) {
            mUserVipBg.setImageDrawable(getResources().getDrawable(R.drawable.icon_setting_vip_true));
            mVipTag.setImageResource(R.drawable.icon_vip_true);
            mVipTag.setVisibility(View.VISIBLE);
            mVipTip.setText("您的会员将于" + mExprireDate + "到期");
            mVipContent.setImageResource(R.drawable.icon_user_vip_done);
            mVipNumber.setText("视频通话、加速生视频等权益");
            mVipTagBig.setVisibility(View.VISIBLE);
            mAvatarBg.setBackgroundResource(R.drawable.avatar_bg_vip);
        } else {
            mUserVipBg.setImageDrawable(getResources().getDrawable(R.drawable.icon_setting_vip_false));
            mVipTag.setImageResource(R.drawable.icon_vip_false);
            mVipContent.setImageResource(R.drawable.icon_user_vip_open);
            if (AppConfig.getInstance().getMemberStatus() == 1) {
                mVipTip.setText("非会员");

            } else {
                mVipTip.setText("会员已于" + mExprireDate + "到期");
            }

            if (AppConfig.getInstance().getMemberStatus() == 1) {
                mVipNumber.setText("升级会员，解锁会员专享权益");
            } else {
                mVipNumber.setText("续费会员，解锁会员专享权益");
            }

            mVipTagBig.setVisibility(View.INVISIBLE);
            mAvatarBg.setBackgroundResource(R.drawable.avatar_bg_vip_no);
        }

        // The button text follows the same three-way split of status 2, status 1 and everything
        // else.
        if (AppConfig.getInstance().getMemberStatus() == 2) {
            mVipSumbmit.setText("会员权益");
        } else if (AppConfig.getInstance().getMemberStatus() == 1) {
            mVipSumbmit.setText("升级会员");
        } else {
            mVipSumbmit.setText("续费会员");
        }

        mVipSumbmit.setOnClickListener(SFOnClickListener);


        // A page view is logged on every redraw, which includes each return from the membership
        // screen and each membership-success event.
        Map<String, String> map = new HashMap<>();
        map.put("ct", "self_pay_pop");
        map.put("ctvl", AppConfig.getInstance().getMemberStatus() == 2? "ing": (AppConfig.getInstance().getMemberStatus() == 1? "new": "old"));//pay_列表页-拉起收银台面板原因（new新用户，old过期用户，ing会员内）
        Analytics.getInstance().trackPageView("pay", map);
    }

    /**
     * 修改头像之后更新到服务器
     */
    private void upDateAvatarServer(String picUrl) {
        // The body carries only the avatar URL. Both callbacks dismiss the loading dialog that the
        // launcher callback showed.
        JSONObject body = new JSONObject();
        try {
            body.put("avatar", picUrl);
        } catch (Exception e) {

        }
        AMServer.upDateAvatar(body, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int code, String msg) {
                LoadingDialogManager.getInstance().dismiss();
                if (code == 40001) { //修改头像失败显示
                    // For code 40001 the server's own message is shown and a page view is logged;
                    // every other failure code gets a generic retry toast.
                    ToastUtils.showToastOnMain(getActivity(), msg);

                    Map<String, String> map = new HashMap<>();
                    map.put("ct", "album_toast");
                    map.put("ctvl", "机审不通过");
                    Analytics.getInstance().trackPageView("gerenye", map);
                } else {
                    ToastUtils.showToastOnMain(getActivity(), "头像修改失败，请重新尝试");
                }
            }

            @Override
            public void success(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                // After a successful upload the profile is reloaded, so the avatar shown is the
                // one the server returns.
                getUserInfo();
            }
        });
    }


    /**
     * The memory row and its divider line share one visibility, taken from the stored flag; this
     * runs only on view creation.
     */
    private void setMemoryState() {
        if (AppConfig.getInstance().isMemoryEnabled()) {
            mTvMemory.setVisibility(View.VISIBLE);
            mTvMemoryLine.setVisibility(View.VISIBLE);
        } else {
            mTvMemory.setVisibility(View.GONE);
            mTvMemoryLine.setVisibility(View.GONE);
        }
    }

    /**
     * Clears cookies, the login cache and the user state, logs the logout, and then relaunches the
     * main screen from this activity. It is reached only from a successful logout, after the
     * logged-in flag has been cleared.
     */
    private void gotoHome() {
        CookieUtils.clearCookies();
        LoginUtils.clearLoginCache();
        LoginUtils.clearUserState();
        Analytics.getInstance().trackClick("gerenye","logout");
        HomePagerActivity.relaunchMain(getActivity());
    }

    /**
     * The dialog gets both the view context and the activity. Cancel does nothing, and OK sends
     * the logout request.
     */
    private void showLogoutDialog() {
        new ConfirmDialog(mRootView.getContext(), getActivity())
                .setTitle(getString(R.string.logout_dialog_title))
                .setDescription(getString(R.string.logout_dialog_desc))
                .setOkText(getString(R.string.logout_dialog_ok_text))
                .setOnClickListener(new ConfirmDialog.Listener() {

                    @Override
                    public void onOkClick() {
                        // The local logged-in flag is cleared only once the request succeeds. If
                        // the request fails, the user stays on this page, still logged in.
                        //请求用户登出接口
                        AMServer.loginOut(new JSONObject(), new AMRetrofitCallback<Object>() {
                            @Override
                            public void success(Object data) {
                                // The logged-in flag is cleared before gotoHome relaunches the
                                // main screen.
                                AppConfig.getInstance().setLoggedIn(false);
                                gotoHome();
                            }

                            @Override
                            public void failed(int code, String msg) {
                                // A failure only shows a toast; cookies, the login cache and the
                                // user state are kept.
                                ToastUtils.showToastOnMain(getActivity(), "退出登录失败，请重新尝试");
                            }
                        });
                    }

                    @Override
                    public void onCancelClick() {

                    }
                })
                .show();
    }

    /**
     * When AppConfig has no current timbre, the label keeps whatever text it already has.
     */
    private void updateTTSVoiceType() {
        TimbreItem curTimbre = AppConfig.getInstance().getCurrentTimbre();
        if (curTimbre == null) {
            return;
        }
        String title = curTimbre.getAudio_title();
        mTvVoiceType.setText(title);
    }

}
