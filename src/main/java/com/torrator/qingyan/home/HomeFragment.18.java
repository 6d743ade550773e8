package com.torrator.qingyan.home;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torrator.qingyan.LandingPageActivity;
import com.torrator.qingyan.PhotoRequestFragment;
import com.torrator.qingyan.R;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.bean.FilePreviewData;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.call.CallMode;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;
import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.view.HorizontalRecyclerView;

import launcher.ActivityLauncher;
import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.CollectionUtils;
import utils.AppConfig;
import app.util.UrlUtils;
import app.util.JsonUtils;
import java.util.ArrayList;
import java.util.List;

import app.upload2.UploadFileManager;
import app.home.FileSizeFormatter;
import app.home.NetworkUtils;
import org.json.JSONObject;
import events.MessageBus;
import logging.Logger2;
import app.events.VoiceEvent;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import chat.ChatAdapter;

public abstract class HomeFragment extends BaseHomeFragment
{
    public Handler handler;
    public TextView titleText;
    public Runnable delayedRunnable;
    public View overlayView;
    public PopupWindow popupWindow;
    public boolean isNetworkMode;
    public ChatAdapter chatAdapter2;
    public IntelligentAgent intelligentAgent;
    public ChatDataUtil chatDataUtil;
    public HorizontalRecyclerView suggestionList;
    public String eduQuestionId;
    public String eduFromConversationId;
    public String imageUrl;
    public ArrayList chatItems;
    //大图预览
    public BigImagePreview photoPreviewHelper;
    public View aiUsageStatementView;
    public AMWebview webView;
    public PromptSlotEditText inputEditText;
    public int scrollOffset;
    public PromptSlotEditText slotEditText;
    public RelativeLayout topLayout;
    public RelativeLayout bottomRelativeLayout;
    public String[] locationPermissions;
    public ImageView iconView;
    public boolean hasLocationPermission;
    public Uri imageUri;
    public PermissionsDescriptionDialogFragment permissionDialog;
    public boolean isDeepMode;
    public UploadFileManager fileUploadManager;
    public String referenceKey;
    public ImageView actionIcon;
    public String imageTitle;
    public View containerView;
    public ImageView sendButton;
    public ActivityLauncher bridgeHandler;
    public TextView loadingTextView;
    public PhotoRequestFragment photoRequestFragment;
    public ActivityLauncher activityLauncher;
    public TTSData ttsData;
    public final int minHeight;
    public final int maxHeight;
    public String pageId;
    public int chatMode2;
    public String url;
    public boolean firstMessageFlag;
    public boolean isFirstLoad;
    public boolean isActive;
    public String chatModeCache;
    public boolean isInputEnabled;
    public boolean cloudKnowledgeEnabled;
    public boolean isCallMode;
    public boolean isInitialized;
    public CallMode callMode;
    public final String actionTag;
    public final String pageTag;
    public String detailFrom;
    public boolean isVoiceMode;
    public String conversationId;
    public String assistantId;
    public String sessionTitle;
    public boolean hasWelcomeData;

    // Drops the recommendation items and a trailing loading placeholder from the chat list
    public final void clearAttachmentsAndLoading() {
        // This assignment overwrites the chatItems field with the recommendation items, so after
        // the call the field holds that list rather than the chat history.
        if (!CollectionUtils.isEmpty(chatItems = chatDataUtil.getRecommendItems())) {
            this.chatAdapter2.getItems().removeAll(chatItems);
        }

        // The adapter must hold at least one item when this runs: with zero items the index is
        // getItemCount() - 1 = -1. Only a last item that is a ChatLoadingData is removed; a
        // loading item elsewhere stays.
        Object obj = this.chatAdapter2.getItems().get(this.chatAdapter2.getItemCount() - 1);
        if (obj != null && obj instanceof ChatLoadingData) {
            this.chatAdapter2.getItems().remove(obj);
        }
    }

    public final void showCloudKnowledgeDialog2() {
        boolean isLogin = AppConfig.getInstance().isLogin();
        if (!isLogin) {
            LoginActivity.gotoLoginActivity(getActivity());
            return;
        }
        if (getActivity() == null || getChildFragmentManager() == null) return;
        // showNow commits at once, and committing after onSaveInstanceState throws, so a saved
        // state ends the call here.
        if (isStateSaved()) return;
        FragmentManager fm = getChildFragmentManager();
        DialogFragment cloudKnowledgeDialogFragment = (CloudKnowledgeDialogFragment) fm.findFragmentByTag("clouds");
        // Any earlier dialog under the "clouds" tag is dismissed and removed before the new one is
        // shown, so at most one is registered under that tag.
        if (cloudKnowledgeDialogFragment != null) {
            cloudKnowledgeDialogFragment.dismiss();
            FragmentTransaction ft = fm.beginTransaction();
            if (ft != null) {
                ft.r(cloudKnowledgeDialogFragment).k();
            }
        }
        CloudKnowledgeDialogFragment fragment = CloudKnowledgeDialogFragment.newInstance();
        fragment.showNow(fm, "clouds");
        // The listener is attached after showNow. Submissions come from user action after the
        // dialog is shown, so none are missed.
        fragment.setOnDismissListener(new CloudKnowledgeDialogFragment.OnSubmitListener() {
            @Override
            public void onSubmit(CloudKnowledgeData.FilesBean data) {
                // Pending image fields are cleared on every submit, including a null one.
                // Image-type files go to removeFileBean and every other type to addFileBean.
                imageUrl = null;
                imageUri = null;
                if (data != null) {
                    if (FileSizeFormatter.isImageType(data.getType())) {
                        HomeFragment.removeFileBean(HomeFragment.this, data);
                    } else {
                        HomeFragment.addFileBean(HomeFragment.this, data);
                    }
                }
                ChatDataUtil util = HomeFragment.this.chatDataUtil;
                if (util != null) {
                    util.isFirstStream = false;
                }
            }
        });
    }

    public void onEmptyHook() {
    }

    public final void openLandingPage(String url, String bgColor, boolean canBack, boolean isHomeUi) {
        // A non-empty landingCode is appended as a "code" query parameter, so a url ending in ?a=1
        // becomes ?a=1&code=<landingCode>. appendQueryParameter encodes the value.
        if (!TextUtils.isEmpty(AppConfig.landingCode)) {
            final Uri.Builder uri = Uri.parse(url).buildUpon();
            uri.appendQueryParameter("code", AppConfig.landingCode);
            url = uri.build().toString();
        }

        Intent intent = new Intent(getActivity(), LandingPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("backColor", bgColor);
        intent.putExtra("canBack", canBack);
        intent.putExtra("hideBack", isHomeUi);
        getActivity().startActivity(intent);
    }

    public void requestLocationPermission()
    {
        locationPermissions = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };

        if (!EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {

            //最多弹窗3次
            int showCount = AppConfig.getInstance().getLocationPromptCount();
            // Prompts while the stored count is 3 or less, so counts 0 to 3 all prompt. The count
            // is only read here. Above 3 the system dialog is skipped and onLocationFailed is
            // reported.
            if (showCount <= 3) {
                hasLocationPermission = true ;
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(this,"位置权限使用说明","该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务","tag_location_permission_info");
                // The result comes back under request code 1005. The description dialog is shown
                // in the parent at the same time as the system request.
                PermissionRequest.Builder permissionRequestBuilder = new PermissionRequest.Builder(this, 1005, locationPermissions);
                PermissionRequest permissionRequest = permissionRequestBuilder.setRationale("该信息属于敏感个人信息，产品用于提供如推荐地点等基于地理位置的服务")
                        .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                        .build();
                EasyPermissions.requestPermissions(permissionRequest);
                return;
            }
            onLocationFailed();

        } else {
            hasLocationPermission = true;
            getLocation();
        }
    }

    public final void showDocPreview(FilePreviewData data) {
        if (getActivity() == null) return;
        // A null url returns without a message, while an empty url or a non-PDF type shows a toast
        // below. The type check ignores case, so "PDF" and "pdf" both pass.
        if (data == null || data.url == null) return;
        if (getChildFragmentManager() == null || isStateSaved()) return;
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastOnMain(getActivity(), "网络不可用");
            return;
        }
        if (TextUtils.isEmpty(data.url) || !data.fileType.equalsIgnoreCase("pdf")) {
            ToastUtils.showToastOnMain(getActivity(), "仅支持PDF预览");
            return;
        }
        String tag = "docData";
        FragmentManager fm = this.getChildFragmentManager();
        DialogFragment dialogFragment = (DocReaderDialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.r(dialogFragment).k();
            }
        }
        // The highlight variant, which also takes the page, is used only when data.data is
        // non-empty.
        DocReaderDialogFragment fragment = TextUtils.isEmpty(data.data) ?
                DocReaderDialogFragment.newInstance(data.url, data.fileName, data.fileType) :
                DocReaderDialogFragment.newInstanceWithHighlight(data.url, data.fileName, data.fileType, data.page, data.data);

        fragment.showNow(fm, tag);
    }

    public void onMoonEvent(TreeItem event)
    {
        String eventTag = event.getName();

        Logger2.log("HomeFragment  onMoonEvent called, MessageEvent:" + eventTag);

        // Events with an empty name, or arriving while the fragment has no view, are ignored. The
        // view fields used below need a view.
        if (TextUtils.isEmpty(eventTag)) {
            return;
        }

        if (getView() == null) {
            return;
        }

        // This branch has no return, so control continues into the chain below; no later tag
        // equals "navigate_to_4o", so nothing else runs. A count of 2 passes true to
        // openVoiceCall, and any description other than "video" gives CallMode.Audio.
        boolean nav_to_4o = TextUtils.equals(eventTag, "navigate_to_4o");

        if (nav_to_4o) {
            callMode = TextUtils.equals(event.getDescription(), "video") ? CallMode.Video : CallMode.Audio;
            openVoiceCall((event.getCount() == 2));
        }

        if (TextUtils.equals(eventTag, "backHomeAndClearHistory")) {
            bottomRelativeLayout.setVisibility(View.GONE);

            hasWelcomeData = false;

            stopTts();
            dispatchWebEvent("backHomeAndClearHistory", "");
            return;
        }
        if (TextUtils.equals(eventTag, "open_4o")) {
            openVoiceCall(false);
        } else if (eventTag.equals("conversation_send_sucess")) {

            // Event names are matched exactly as spelled by their senders, including
            // "conversation_send_sucess", "add_new_seesion" and "cancle_share"; changing the
            // spelling on one side alone stops the event from matching.
            MessageBus.getDefault().postSticky(new TreeItem("add_new_seesion"));
            onBottomHidden();
            if (getActivity() != null && getActivity() instanceof HomePagerActivity) {
                ((HomePagerActivity) getActivity()).newSessionPending = true;
            }

            // isActive marks an open voice input. Pending delayed work is cancelled and the voice
            // view is closed before the flag is reset, so no voice result lands in the new
            // session.
            if (isActive) {
                handler.removeCallbacks(delayedRunnable);
                MessageBus.getDefault().post(new VoiceEvent("clear_voice_input_result"));
                MessageBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
                WindowUtils.setNavigationBarColor2(getActivity(), getResources().getColor(R.color.bottom_background));
                isActive = false;
            }
            // imageUrl is reset to "" here but to null in the cloud-knowledge callback; code
            // reading it must treat both as "no image".
            imageUrl = "";
            referenceKey=null;
            imageTitle=null;
            eduQuestionId="";
            eduFromConversationId="";
            if(fileUploadManager!=null){
                fileUploadManager.cancelAll();
            }

            setInputViewsVisibility(View.GONE, 241);
            inputEditText.clearFocus();
            setInputText("", false);

            hideSelectPhotoAnimated();
            refreshInputState();
            cloudKnowledgeEnabled = true;
            isInitialized = true;
            if (isChatPagerActivity()) {
                if (((ChatPagerActivity) getActivity()).botHaiPaiSimilar) {
                    Logger2.log("----历史侧边栏： 海派 相似题 ");
                    showSimilarQuestions(true);
                    loadBottomData();
                    suggestionList.setVisibility(View.VISIBLE);
                }
            }
            // The pending tab switch is consumed once: the flag is cleared before switching, so a
            // later send does not switch again.
            if (AppConfig.getInstance().isPendingTabSwitch() && isInputTabSwitchable()) {
                AppConfig.getInstance().setPendingTabSwitch(false);
                switchInputTab();
            }
            refreshBottomState();
        } else if (eventTag.equals("copy_from_h5")) {
            if (chatMode2 == 1) {
                selectInputTab(0);
            }

            if (intelligentAgent != null && !intelligentAgent.isAgentDisabled()) {
                String title = event.getDescription();
                String txt = event.getUrl();
                // The selection is set to the merged length before the text is set. Focus is
                // requested 50 ms later, and only when the merged text is non-empty.
                String mergeText = mergeText(inputEditText.getText().toString(), title, txt);
                inputEditText.setSelectionFromOut(mergeText.length());
                setInputText(mergeText, false);
                if (!TextUtils.isEmpty(mergeText)) {
                    inputEditText.postDelayed(() -> focusInput(), 50);
                }
            }
        } else if (eventTag.equals("search_from_voice_input")) {
            HomeFragment.this.isActive = true;
            String inputStr = event.getDescription();
            // Voice searches always run with deep and network modes off. Logged-out users search
            // only when the server reports has_chance; a refusal or a failed request opens login.
            HomeFragment.this.isDeepMode = false;
            HomeFragment.this.isNetworkMode = false;
            boolean isLogin = AppConfig.getInstance().isLogin();
            if (isLogin) {
                search(inputStr);
            } else {
                AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                    @Override
                    public void success(LoginData loginData) {
                        boolean hasChance = loginData.has_chance;
                        if (hasChance) {
                            search(inputStr);
                        } else {
                            LoginActivity.gotoLoginActivity(getActivity());
                        }
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        LoginActivity.gotoLoginActivity(getActivity());
                    }
                });
            }
        } else if (eventTag.equals("webview_reload")) {
            String sharePrompt = event.getDescription();
            if (!TextUtils.isEmpty(sharePrompt)) {
                dispatchWebEvent("cancelPinConfirm", sharePrompt);
            }
        }else if (eventTag.equals("sendPrompt")) {
            String sharePrompt = event.getDescription();
            if (!TextUtils.isEmpty(sharePrompt)) {
                search(sharePrompt);

            }
        } else if (eventTag.equals("clear_input_string")) {
            setInputText( "", false);
            // Share mode is detected by the title text equalling the share_title string.
            if(titleText.getText().equals(getString(R.string.share_title))){

                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                MessageBus.getDefault().post(new TreeItem("current_share_status", "0"));
            }
            hideSelectPhotoAnimated();
        } else if (eventTag.equals("stop_tts")) {
            stopTts();
        } else if (eventTag.equals("enter_voice_model")) {
            submitInputText();
        } else if (eventTag.equals("enter_text_model")) {
            resetInputState2();
        } else if (eventTag.equals("show_bottom_photo")) {
            toggleSelectPhoto();
        } else if (eventTag.equals("enter_voice_panel")) {
            new Handler().postDelayed(() -> postPromptTask(), 200);
        } else if (eventTag.equals("enter_voice_call_panel")) {
            requestVoiceCall();
        } else if (eventTag.equals("back_press")) {
            // A visible loading text means sharing is in progress; back then only cancels the
            // share and does not finish or navigate.
            if (loadingTextView.getVisibility() == View.VISIBLE) {
                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                return;
            }
            if (isAgentTabSelected()) {
                getActivity().finish();
            } else {
                dispatchWebEvent("isEduHomePage", "");
            }
        } else if (eventTag.equals("on_back_pressed")) {
            // Uploads are cancelled and chat state reset before choosing among share cancel,
            // closing voice input or going to the community pager.
            imageUrl = "";
            if(fileUploadManager!=null){
                fileUploadManager.cancelAll();
            }
            resetChatState();
            if (loadingTextView.getVisibility() == View.VISIBLE) {
                //说明是分享中
                dispatchWebEvent("cancelAppShare", "cancelAppShare");
                enterShareMode();
                MessageBus.getDefault().post(new TreeItem("current_share_status", "0"));
            } else if (isInputEnabled) {
                MessageBus.getDefault().post(new VoiceEvent("close_voice_input_view"));
            } else {
                MessageBus.getDefault().post(new TreeItem("goto_community_pager"));
            }
        } else if(eventTag.equals("change_glm_model")){
            //模型切换成功
            dispatchWebEvent(detailFrom, "");
        }else if (TextUtils.equals(eventTag, "change_tts_play_type")) {
            // Changing the TTS play type reloads the web page so the new type takes effect there.
            HomeFragment.this.loadWebPage();
        }
        else if (eventTag.equals("cancle_share")) {

            //说明是分享中
            dispatchWebEvent("cancelAppShare", "cancelAppShare");
            // The input panel closes 200 ms after the share cancel is dispatched.
            new Handler().postDelayed(() -> closeInputPanel(), 200);
            MessageBus.getDefault().post(new TreeItem("current_share_status", "0"));
        } else if (eventTag.equals("clear_focus")) {
            inputEditText.clearFocus();
            WindowUtils.hideKeyboard(getActivity(), getActivity());
        } else if (eventTag.equals("set_input_text")) {
            selectInputTab( 0);
            if (!TextUtils.isEmpty(event.getDescription())) {
                setInputText( event.getDescription(), false);
                inputEditText.setSelection(event.getDescription().length());
                requestInputFocus();
                WindowUtils.toggleKeyboard(getActivity());
            }
        } else if (eventTag.equals("set_input_image")) {

            selectInputTab( 0);
            if (!TextUtils.isEmpty(event.getDescription())) {
                HomeFragment.this.uploadImage(UrlUtils.parseUri(event.getDescription()), false);
            }
        }
        else if (eventTag.equals("change_input_tab")) {
            selectInputTab(AppConfig.getInstance().getDefaultInputTab(getContext()));
        }else if (eventTag.equals("refresh_data")) {
           Log.d("HomeFragment ", "onMoonEvent:请求数据 ");
            //重新获取欢迎页的数据
            fetchWelcomeInfo();

        } else if (eventTag.equals("set_wx_mini_file")){
            Logger2.log("---> homeFragment 微信小程序文件: "+event.getDescription());
            try{
                if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                // The JSON carries only uriStr, so each bean's uri is rebuilt from it before
                // handing the list to the upload manager. Any parse error is caught and shown as
                // the same toast as empty input.
                List<UpFileBean>  upFileBeans = JsonUtils.fromJsonList(event.getDescription(), UpFileBean.class);
                for (UpFileBean upFileBean : upFileBeans) {
                    upFileBean.uri = Uri.parse(upFileBean.uriStr);
                }
                fileUploadManager.addFiles(upFileBeans);
            }catch (Exception e){
                Logger2.log("--- 微信小程序 Gson 转化失败:"+e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }

        }  else if (eventTag.equals("set_wx_conversation_file")){
            Logger2.log("---> homeFragment 微信会话文件: "+event.getDescription());
            try {
                if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                Uri uri = Uri.parse(event.getDescription());
                fileUploadManager.addUri(uri);
            }catch (Exception e){
                Logger2.log("--- 微信会话文件 Uri.parse:"+e.getMessage());
                ToastUtils.showToastAsync("请选择文件");
            }

        } else if(eventTag.equals("set_activity_fission")){
            if (event.getDescription() ==null || TextUtils.isEmpty(event.getDescription())){
                return;
            }
            try{
                // The prompt is required. Missing chat_net, chat_zero or chat_dr flags default to
                // false with optBoolean. The text and modes are applied before prepareSend and the
                // click, so the send uses them.
                JSONObject jsonObject = new JSONObject(event.getDescription());
                String prompt = jsonObject.optString("prompt");
                if (TextUtils.isEmpty(prompt)) {
                    return;
                }
                Logger2.log("--- homefragment 裂变活动 prompt:"+prompt);
                selectInputTab(0);
                setInputText(prompt, false);
                if (aiUsageStatementView.getVisibility() != View.VISIBLE) {

                    aiUsageStatementView.setVisibility(View.VISIBLE);
                }
                boolean chat_net = jsonObject.optBoolean("chat_net");
                toggleSearchMode(chat_net);
                setVoiceInputMode(jsonObject.optBoolean("chat_zero"));
                applyModeSwitch(jsonObject.optBoolean("chat_dr"));
                prepareSend();
                // Sends through the same path as a user tap on the send button.
                sendButton.performClick();

            }catch (Exception e){
                Logger2.log("--- 裂变活动 发送任务"+e.getMessage());
            }

        }
    }

    public interface BooleanPairListener {
        void onJsBridgeReady(boolean selected, boolean isActive);
    }

}
