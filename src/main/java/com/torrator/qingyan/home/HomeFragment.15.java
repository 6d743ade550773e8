package com.torrator.qingyan.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.agent.AssistantTTSConfig;
import com.torrator.qingyan.bean.chatdata.ChatRequestParam;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.VisibilityAwareLinearLayout;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.ImproveSearchUtils;
import com.torrator.qingyan.view.HorizontalRecyclerView;
import com.torrator.qingyan.voice.KeyboardLayout;

import d.b_2;
import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.ModelIdMatcher;
import app.util.AnalyticsReporter;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ApiUrls;
import app.util.ThrottledClickListener;
import app.util.ViewExtensionsKt;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.upload2.AgentFileUpload;
import app.upload2.UploadFileManager;
import app.home.ScreenUtils;
import app.home.DeviceUtils;
import app.dialog.LoadingDialogManager;
import app.startup.MainAppDelegate;
import app.tts.TtsPlayer;
import app.log.Logger2;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Abstract chat page that inflates fragment_home, loads the chat web page with its parameters in
 * the URL hash, and wires the input bar, file upload, TTS and share views. Subclasses supply the
 * request URL, share mode and which bottom data to load.
 */
public abstract class HomeFragment extends BaseHomeFragment {


    /**
     * The trailing space separates the tag from the message where the tag is concatenated into log
     * text, as in onFocusChange.
     */
    private static final String DETAIL_FRAMGENT_TAG = "HomeFragment ";

    public TextView titleText;
    public FrameLayout titleFrameLayout;
    public Handler handler;
    public TextView loadingTextView;
    public VisibilityAwareLinearLayout bottomOpArea;
    public Runnable delayedRunnable;
    //更多
    public View moreLayout;
    public View resultView;
    public View bottomPanelView;
    public View viewTopShadow;
    public View myWorkLayout;
    public ImageView ttsVoiceTypeIcon;
    public TextView promptTitleView;
    public LinearLayout ttsButtonLayout;
    public String currentTitle;
    public LottieAnimationView lottieView;
    public LinearLayout backButtonLayout;
    public ImageView cloudTagIcon;
    public SearchImg.Agent selectedAgent;
    public ImageView deleteIcon;
    public LinearLayout sendLayout;
    public ChatDataUtil chatDataUtil;
    public ImageView unfoldIcon;
    public boolean isNarrowScreen;
    public ImageView voiceIcon;
    public ImageView textIcon;
    public KeyboardLayout keyboardLayout;
    public TextView newsSubscribeView;
    public RelativeLayout layoutRoot;
    public LinearLayout inputPanel;
    public TextView voiceTextView;
    public RelativeLayout layoutVoice;
    public ChatRequestParam chatRequestParam;
    public boolean isFileUploading;
    public LinearLayout uploadErrorLayout;
    public FileOperateLayout fileOperateLayout;
    public ImageView closeButton;
    public ImageView selectPhotoIcon;
    public ImageView closeIcon;
    public String uploadImageUrl;
    public AssistantTTSConfig ttsConfig;
    public String chatId;
    public String voiceTypeName;
    public String chatTitle2;
    public BigImagePreview photoPreviewHelper;
    public TtsPlayer ttsPlayer;
    public View aiUsageStatementView;
    public boolean isTtsPlaying;
    public AMWebview webView;
    public LinearLayout gradeSelectLayout;
    public PromptSlotEditText inputEditText;
    public PromptSlotEditText secondInputEditText;
    public int photoMeasuredHeight;
    public BooleanPairListener jsBridgeReadyListener;
    public RelativeLayout actionBarLayout;
    public RelativeLayout answerPanel;
    public RelativeLayout bottomRelativeLayout;
    public LinearLayout bottomInputLayout;
    public UploadFileManager fileUploadManager;
    public TextView hintText;
    public boolean hasUnreadSubscription;
    public AgentFileUpload agentFilePicker;
    public RecyclerView recyclerFiles;
    public View rootView;
    public ImageView bigPhotoView;
    public TextView hintText2;
    public TextView fileLimitTipView;
    public ImageView sendButton;
    public TextView actionText2;
    public LinearLayout inputBarLayout;
    public View footerView;
    public TextView hintText3;
    public long attachTime;
    public ImageView inputBackgroundIcon;
    public View blurView;
    public b_2 bridgeHandler;
    public LinearLayout cardLayout;
    public LinearLayout agentEntryLayout;
    public HomeBottomData homeBottomData;
    public TextView shareCancelView;
    public HorizontalRecyclerView imageSceneRecycler;
    public TextView headerText;
    public RelativeLayout titleLayout;
    public HorizontalRecyclerView fileSceneRecycler;
    public final int requestCodePhoto;
    public final int requestCodeFile;
    public String pageSource;
    public int inputMode;
    public String pageTitle;
    public boolean isGoChatPage;
    public boolean isLoginRequired;
    public boolean isKeyboardShown;
    public String promptText;
    public String promptHint;
    public String agentCode;
    public String contentName;
    public String extraParams;
    public int chatType;
    public String botFrom;
    public String sourceParams;
    public String modelName;
    public String assistantId;
    public final BroadcastReceiver networkReceiver;
    public float density;
    public boolean isInputFocused;
    public final String hostName;
    public final String routeTag;
    public String lastMessage;
    public final String agentUrlPrefix;
    public boolean isActive;

    @Override
    public View onCreateView(
            @NonNull
            LayoutInflater layoutInflater, @Nullable
    ViewGroup viewGroup, @Nullable
    Bundle savedInstanceState) {

        Log.d(DETAIL_FRAMGENT_TAG,"聊天页面onCreateView: ");
        AnalyticsReporter.getInstance().trackPf("home","onCreateView");
        Bundle arguments = getArguments();
        String detailUrl = ApiUrls.getDetailUrl();

		if (arguments != null) {

            modelName = arguments.getString("model_version","GLM-4");
            // chatId and assistantId both read the "model_id" argument but with different
            // defaults. chatId falls back to "alltools" and assistantId to an empty string.
            // Without arguments, neither is assigned here, and detailUrl keeps
            // ApiUrls.getDetailUrl() instead of getRequestUrl().
            chatId = arguments.getString("model_id","alltools");
            assistantId = arguments.getString("model_id","");
            chatTitle2 = arguments.getString("conversation_id","");
            sourceParams = arguments.getString("sourceParams","");
            detailUrl = this.getRequestUrl();
		}



        // The time the view was created is kept for later duration measurements.
        this.attachTime = System.currentTimeMillis();
        rootView = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        webView = (AMWebview) rootView.findViewById(R.id.wv_main_amwebview);
        webView.setFragmenManager(getParentFragmentManager());
        webView.setWebTypeName("chat");
        initWebViewListeners();

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        titleFrameLayout = (FrameLayout) rootView.findViewById(R.id.fl_title);
        bottomOpArea = (VisibilityAwareLinearLayout) rootView.findViewById(R.id.layout_bottom_op_area);
        viewTopShadow = rootView.findViewById(R.id.viewTopShadow);

        resultView = rootView.findViewById(R.id.view_title);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title area asks the web page to remove its status bar mask.
                dispatchWebEvent("removeStatusBarMask", "");
            }
        });
        int ttsType0 = AppConfig.getInstance().getTtsType(AppContext.getInstance().getContext());
        // For assistants that use a fixed TTS type, the stored setting is ignored. The type
        // becomes 2 when the TTS switch is on and 3 when it is off; every other assistant uses the
        // configured value.
        int ttsType = ModelIdMatcher.usesFixedTtsType(assistantId) ? (AppConfig.getInstance().isTtsSwitchOn() ? 2 : 3) : ttsType0;

        // Parameters are passed after "#", and every pair ends with "&", so the URL always ends in
        // "&". For example, detailUrl + "#botFrom=a&pds=b&ttsType=2&". A null botFrom or agentCode
        // is written as the text "null" through string concatenation.
        String jsbridgeURL = detailUrl + "#botFrom=" + botFrom + "&pds=" + agentCode + "&ttsType="+ ttsType + "&";
        if (!TextUtils.isEmpty(contentName)) {
            jsbridgeURL += "ctnm=" + contentName + "&";
        }
        if (!TextUtils.isEmpty(extraParams)) {
            jsbridgeURL += "extraParams=" + extraParams + "&";
        }

        // Chat type 5 marks the page as a voice chat for the web side.
        if (chatType == 5) {
            jsbridgeURL += "lljChatType=voice&";
        }

        if (!TextUtils.isEmpty(sourceParams)) {
            jsbridgeURL += "sourceParams=" + sourceParams + "&";
        }

        Logger2.info(DETAIL_FRAMGENT_TAG, "currentUL: " + jsbridgeURL + ", \nmodelVersion:" + modelName);
        this.initLayoutState();

        // A shareable page never loads the chat URL; the WebView stays hidden and the share views
        // are set up instead.
        if (this.isShareable()) {
            this.initShareViews();
            this.initShareLayout();
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(jsbridgeURL);
        }

        this.initUploadFileView();

        inputBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbar);
        sendButton = (ImageView) rootView.findViewById(R.id.tv_send_btn);
        sendButton.setOnClickListener(this);
        sendLayout = (LinearLayout) rootView.findViewById(R.id.rl_send);
        selectPhotoIcon = (ImageView) rootView.findViewById(R.id.iv_select_photo);
        selectPhotoIcon.setOnClickListener(this);
        selectPhotoIcon.setVisibility(View.GONE);
        gradeSelectLayout = (LinearLayout) rootView.findViewById(R.id.ll_grade_select);
        promptTitleView = (TextView) rootView.findViewById(R.id.tv_title_hai_pai_jie_ti);
        deleteIcon = (ImageView)rootView.findViewById(R.id.iv_del);
        deleteIcon.setOnClickListener(this);
        moreLayout = rootView.findViewById(R.id.layout_more);

        ViewExtensionsKt.expandTouchAreaAsymmetric(moreLayout, 14f, 14f, 6f, 14f);

        this.bottomPanelView = rootView.findViewById(R.id.ll_tts_voice_type);
        this.myWorkLayout = rootView.findViewById(R.id.ll_my_work);
        this.ttsVoiceTypeIcon = (ImageView) rootView.findViewById(R.id.iv_tts_voice_type);

        rootView.findViewById(R.id.ll_ttsbtn).setOnClickListener(this);
        this.ttsButtonLayout = (LinearLayout)rootView.findViewById(R.id.ll_ttsbtn) ;
        lottieView = (LottieAnimationView) rootView.findViewById(R.id.iv_tts);

        backButtonLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_btn);
        backButtonLayout.setOnClickListener(this);
        inputBackgroundIcon = (ImageView) rootView.findViewById(R.id.iv_input_layout);
        inputBackgroundIcon.setImageResource(R.drawable.icon_input_bg_new);

        inputEditText = (PromptSlotEditText) rootView.findViewById(R.id.et_search);
        secondInputEditText = (PromptSlotEditText) rootView.findViewById(R.id.etInput);
        actionText2 = (TextView) rootView.findViewById(R.id.et_search_hint);
        actionText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppConfig.getInstance().isLoggedIn()) {
                    AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                        @Override
                        public void success(LoginData response) {
                            if (!response.has_chance) {
                                LoginActivity.gotoLoginActivity(HomeFragment.this.getActivity());
                            } else {
                                HomeFragment.handleSearchHintClick(HomeFragment.this);
                            }
                        }

                        @Override
                        public void failed(int code, String message) {
                            // A failed chat-status request still lets the click through, just like
                            // a logged-in user. Only a successful answer without has_chance sends
                            // the user to login.
                            HomeFragment.handleSearchHintClick(HomeFragment.this);
                        }
                    });
                } else {
                    HomeFragment.handleSearchHintClick(HomeFragment.this);
                }
            }

        });

        inputEditText.setOnFocusChangeListener(this);
        secondInputEditText.setOnFocusChangeListener(this);
        // Phones in landscape get a fixed-width input bar of landscapeInputWidthDp. Tablets keep
        // their own sizing, which is applied to keyboardLayout below.
        if(!DeviceUtils.isPad(getActivity())&&ScreenUtils.isLandscape(getActivity())){

            LinearLayout newLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputbat_sublayout);

            ScreenUtils.setViewWidth(getActivity(), newLayout, ScreenUtils.dpToPx(rootView.getContext(), ScreenUtils.landscapeInputWidthDp),true);
            Logger2.info("HomeFragment Landscape input width: " + newLayout.getWidth());
        }

        layoutRoot = (RelativeLayout) rootView.findViewById(R.id.layout_voice_text);
        voiceTextView = (TextView) rootView.findViewById(R.id.tv_voice_text);
        unfoldIcon = (ImageView) rootView.findViewById(R.id.iv_unfold);
        unfoldIcon.setOnClickListener(this);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        textIcon = (ImageView) rootView.findViewById(R.id.iv_text);

        initChatModeViews();

        if(!DeviceUtils.isPad(getActivity())&&ScreenUtils.isLandscape(getActivity())){
            ScreenUtils.setViewWidth(getActivity(), fileOperateLayout, ScreenUtils.dpToPx(rootView.getContext(), ScreenUtils.landscapeInputWidthDp),true);
            Logger2.info("HomeFragment Landscape photo width: " + fileOperateLayout.getWidth());
        }
        voiceIcon.setOnClickListener(this);
        textIcon.setOnClickListener(this);

        keyboardLayout = (KeyboardLayout) rootView.findViewById(R.id.ll_homeframent);
        
        if (DeviceUtils.isPad(getContext())) {
            try {
                if (keyboardLayout != null) {
                    int widthToSet ;
                    widthToSet = ScreenUtils.getScreenWidth(getContext());
                    ViewGroup.LayoutParams layoutParams = keyboardLayout.getLayoutParams();
                    // On tablets the root keyboard layout is set to 80% of the screen width, for
                    // example 1600px becomes 1280px. Gravity is only set for FrameLayout or
                    // LinearLayout params; any other parent type gets the width alone. An
                    // exception here is logged and the layout keeps its inflated size.
                    if (layoutParams != null) {
                        // 设置为屏幕宽度的80%
                        layoutParams.width = (int) (widthToSet * 0.8);
                        // 设置居中对齐
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        
                        keyboardLayout.setLayoutParams(layoutParams);
                        Logger2.info("HomeFragment Tablet mode: llRoot width set to 80% of screen: " + layoutParams.width);
                    }
                }
            } catch (Exception e) {
                Logger2.error("HomeFragment ", "Failed to set tablet layout width", e);
            }
        }
        bigPhotoView = (ImageView) rootView.findViewById(R.id.img_big_photo);
        headerText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_sub_title);
        this.loadingTextView = (TextView) rootView.findViewById(R.id.share_title);
        this.setupInputListeners();
        shareCancelView = (TextView) rootView.findViewById(R.id.tv_share_cancle);
        newsSubscribeView = (TextView) rootView.findViewById(R.id.tv_news_subscribe);
        newsSubscribeView.setOnClickListener(new ThrottledClickListener(new ThrottledClickListener.ClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.getInstance().trackClick("detail","news_mysubscribe");
                // Both the subscribe button and the floating tag card open news tags with the same
                // arguments; only the reported click name differs.
                loadNewsTags(true, true );
            }
        }));
        shareCancelView.setOnClickListener(this);

        // The handler runs on the main looper. delayedRunnable only shows the "still generating"
        // toast when it is posted.
        handler = new Handler(Looper.getMainLooper());
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // 执行延迟后的操作
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "正在生成中，请稍后重试");
            }
        };

        // A recreated WebView starts without the current input state, so it is pushed to it again.
        webView.setOnWebViewReCreateListener(() -> refreshInputState());

        // fileOperateLayout is dereferenced here and at the landscape width step above, so it must
        // already be set by then. Measuring with UNSPECIFIED gives its natural height before any
        // layout pass, and that height is cached in photoMeasuredHeight.
        this.fileOperateLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.photoMeasuredHeight = this.fileOperateLayout.getMeasuredHeight();
        cardLayout = (LinearLayout)rootView.findViewById(R.id.btn_float_news_tags);
        cardLayout.setOnClickListener(new ThrottledClickListener(new ThrottledClickListener.ClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.getInstance().trackClick("detail","news_subscribe");
                loadNewsTags(true, true);
            }
        }));
        blurView = rootView.findViewById(R.id.ll_blurview);
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a popup present, a tap only clears the popup reference and leaves the blur
                // visible. A later tap with no popup hides the blur and drops input focus.
                if(HomeFragment.getPopupWindow(HomeFragment.this)==null){
                    blurView.setVisibility(View.GONE);
                    inputEditText.clearFocus();
                }else {
                    HomeFragment.setPopupWindow(HomeFragment.this, null);
                }

            }
        });

        hideImproveLayout(rootView);

        initTitleBar();

        inputPanel = (LinearLayout) rootView.findViewById(R.id.rl_img_upload);
        bottomInputLayout = (LinearLayout) rootView.findViewById(R.id.rl_file_upload);

        imageSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_image_scenes);
        fileSceneRecycler = (HorizontalRecyclerView) rootView.findViewById(R.id.rl_file_scenes);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_img_upload);
        answerPanel = (RelativeLayout) rootView.findViewById(R.id.rl_img_edit);
        hintText2 = (TextView) rootView.findViewById(R.id.tv_img_edit);
        cloudTagIcon = (ImageView) rootView.findViewById(R.id.iv_img_cloud_tag);
        closeButton.setOnClickListener(view -> onImageEditClick(view));
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_upload_del);
        layoutVoice = (RelativeLayout) rootView.findViewById(R.id.rl_upload_progress);
        uploadErrorLayout = (LinearLayout) rootView.findViewById(R.id.rl_upload_error);
        closeIcon.setOnClickListener(view -> onImageDeleteClick(view));
        uploadErrorLayout.setOnClickListener(view -> retryImage(view));

        agentEntryLayout = (LinearLayout) rootView.findViewById(R.id.ll_prompt_change);

        initAtAgentViews();
        int fontSizeLevel = AppConfig.getInstance().getFontScale(getContext());		setFontSizeLevel(fontSizeLevel);
        this.aiUsageStatementView = rootView.findViewById(R.id.layout_ai_usage_statement);

        // 耗时打点
        if (isShareable() && isDialogIdValid() && MainAppDelegate.appStartTime > 0L) {
            Map<String, String> eventMap = new HashMap<>();
                eventMap.put("md", "start");
                eventMap.put("ct", "na_total_starttime");
                eventMap.put("ctnm", String.valueOf(System.currentTimeMillis() - MainAppDelegate.appStartTime));
                AnalyticsReporter.getInstance().trackAction("pf", eventMap);
        }

        initBottomTipRecycler();

        this.initSceneRecyclers();
        Log.d(DETAIL_FRAMGENT_TAG,"pds: " + this.agentCode);

        if (this.isBottomDataNeeded()) {
            this.loadBottomData();
        }
        if (this.isAssistantBottomNeeded()) {
            this.loadAssistantBottomData();
        }
        // The screen counts as narrow below 374dp converted to pixels. At density 2.75 the
        // threshold is 1028.5px, so a 1080px-wide screen is not narrow.
        this.isNarrowScreen = ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) < ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 374f);
        this.fileLimitTipView=(TextView)rootView.findViewById(R.id.tv_upload_file_limit_tip);

        this.recyclerFiles=(RecyclerView)rootView.findViewById(R.id.rv_up_file);
        // The upload list is told at bind time whether a prompt text is present.
        this.fileUploadManager.bindRecyclerView(this.recyclerFiles,this.hasPromptText());
        this.fileUploadManager.setListener(new UploadFileManager.UploadListener() {
            @Override
            public void onFileListChanged(boolean bp) {
                Map<String,String> parms=  new HashMap<>();
                parms.put("ct","file_uploaded_pop");
                parms.put("asid",assistantId);
                parms.put("ctvl","文件");
                parms.put("pds","输入框");
                HomeFragment.clearPendingState(HomeFragment.this);
                // A non-empty file list shows the file list and file scenes and marks uploading.
                // An empty list hides both and clears the flag.
                if (bp) {
                    HomeFragment.getRecyclerFiles(HomeFragment.this).setVisibility(View.VISIBLE);
                    HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.VISIBLE);
                    HomeFragment.setFileUploading(HomeFragment.this, true);
                } else {
                    HomeFragment.getRecyclerFiles(HomeFragment.this).setVisibility(View.GONE);
                    HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.GONE);
                    HomeFragment.setFileUploading(HomeFragment.this, false);
                }
            }

            @Override
            public void onUploadStart() {
                HomeFragment.getFileSceneRecycler(HomeFragment.this).setVisibility(View.GONE);
                // Sending is blocked and the button dimmed to 40% while an upload starts. Nothing
                // shown in this file turns it back on.
                HomeFragment.this.sendButton.setEnabled(false);
                HomeFragment.this.sendButton.setAlpha(0.4f);

            }

            @Override
            public void onEvent(String biType, String acType, long ctVl) {
            }

            @Override
            public void onFileClick(UpFileBean upFileBean) {
                WindowUtils.hideKeyboard(getActivity(),getActivity());
                // Only a file whose uploadState is 100 opens a preview. Tapping any other file
                // just hides the keyboard.
                if(upFileBean!=null&&upFileBean.uploadState==100){
                    FilePreviewData filePreviewData= new FilePreviewData();
                    filePreviewData.url=upFileBean.onlinePath;
                    filePreviewData.fileName=upFileBean.fileName;
                    filePreviewData.fileType=upFileBean.fileType;
                    HomeFragment.showFilePreview(HomeFragment.this, filePreviewData);
                }
            }

            @Override
            public void onUploadStateChanged(boolean isAllFileUploadDone, double scrollOffset) {
                 HomeFragment.setScrollOffset(HomeFragment.this, scrollOffset);
                 HomeFragment.setHomeVisible(HomeFragment.this, isAllFileUploadDone);
                 // isFileUploading takes the same value as the all-done flag reported by the
                 // upload manager.
                 HomeFragment.setFileUploading(HomeFragment.this, isAllFileUploadDone);
            }

            @Override
            public void onListUpdated() {
                HomeFragment.stopPresenter(HomeFragment.this);
            }
        });

        this.agentFilePicker.setCallback(new AgentFileUpload.Callback() {
            @Override
            public void onUploadFailure(String source,UpFileBean upFileBean,String msg) {
                Logger2.info("---> doItemUploadFailure:" + msg);
                // Only uploads started from "fromTagAgentSelectFile" show the failure toast and
                // close the loading dialog. Failures from other sources are only logged.
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    ToastUtils.showToastAsync("文件上传失败，请稍后重试");
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            @Override
            public void onUploadSuccess(String source,UpFileBean upFileBean) {
                Logger2.info("---> doItemUploadSuccess:" + upFileBean.toString());
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    try {
                        // The uploaded file's name, size, type, online path and content length are
                        // handed to the web page as a JSON string through the "selectFileResult"
                        // event.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileName", upFileBean.fileName);
                        jsonObject.put("fileSize", upFileBean.fileSize);
                        jsonObject.put("fileType", upFileBean.fileType);
                        jsonObject.put("fileUrl", upFileBean.onlinePath);
                        jsonObject.put("contentLength", upFileBean.contentLength);
                        dispatchWebEvent("selectFileResult", jsonObject.toString());
                    } catch (Exception e) {
                        Logger2.warn("---> doItemUploadSuccess() Exception:" + e.getMessage());
                    }
                    // The dismiss sits after the catch, so the loading dialog closes even if
                    // building the JSON result throws.
                    LoadingDialogManager.getInstance().dismiss();
                }
            }

            @Override
            public void onStartUpload(String source, List bq) {
                Logger2.info("---> doStartUpLoadFile");
                if(TextUtils.equals(source, "fromTagAgentSelectFile")){
                    String str="正在上传中";
                    // This needs the fragment to still be attached. getActivity() returning null
                    // here would throw.
                    LoadingDialogManager.getInstance().show(HomeFragment.this.getActivity().getFragmentManager(),str);
                }
            }
        });
        this.finishViewSetup();

        // Only legacy-model assistants listen for the timbre-change broadcast. Any other assistant
        // never registers networkReceiver, and onDestroyView skips unregistering it by the same
        // test.
        if (ModelIdMatcher.isLegacyModel(assistantId)) {
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(networkReceiver, new IntentFilter("com.torrator.qingyan.call.ACTION_TIMBRE_CHANGE"));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The inner WebView is destroyed before super.onDestroy(). The TTS player is released only
        // if one was created.
        webView.getWebView().destroy();

        if (this.ttsPlayer != null) {
            this.ttsPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImproveSearchUtils.dispose();
        // The JS bridge listener is dropped and any pending recommendation call is cancelled, so
        // no callback reaches this fragment after its view is gone.
        this.jsBridgeReadyListener = null;
        if (this.chatDataUtil != null) {
            Call call = this.chatDataUtil.recommendCall;
            if (call != null) {
                call.cancel();
            }
        }
        // The receiver is unregistered under the same legacy-model check used when registering it
        // in onCreateView. The two calls only pair up if assistantId does not change between view
        // creation and view destruction.
        if (ModelIdMatcher.isLegacyModel(assistantId)) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Logger2.info(DETAIL_FRAMGENT_TAG + "InputEdit FocusChange: " + hasFocus);
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            onMemoryCloseDialog();
            if (aiUsageStatementView != null) {
                aiUsageStatementView.setVisibility(View.GONE);
            }
        } else {
            if (imm != null) {
                Logger2.info(DETAIL_FRAMGENT_TAG + "InputEdit FocusChange, hide keyboard ");
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                clearInputText("");
            }
        }
    }
}
