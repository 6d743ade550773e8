/*
 * Runs the video-generation agent screen. It restyles the inherited chat header, shows the
 * membership status with a buy or renew button, and lets the user pick or shoot a photo, crop it
 * and upload it for the embedded web page. The image flow runs through two result launchers
 * registered in onCreate. A picker result reaching handleImageEditResult goes to gotoEditPage,
 * which starts the cropper on historyLauncher, and the crop result comes back to the same handler,
 * which calls uploadImage; fileLauncher results reach handleAgentHistoryResult, which also starts
 * the cropper on historyLauncher. Upload progress and reload requests received over EventBus
 * between onResume and onPause reach the page through dispatchWebEvent as JSON strings.
 */
package com.torrator.qingyan.home.intelligentagent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import dialog.BottomDialog;
import app.dialog.CustomDialog;

import app.home.ImagePathUtil;
import app.home.ScreenUtils;

import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CameraUtil;
import app.util.ImageUtils;
import app.util3.KeyboardUtils;
import app.util.ActionSheet;
import app.util.ReloadVideoEvent;
import app.util.ShortcutCompat;
import app.util.ThreadPool;
import app.util.ToastUtils;
import app.util.UploadHelper;
import app.util.ViewExtensionsKt;

import app.auth.LoginUtils;

import kotlin.Pair;
import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.ucrop.UCrop;
import com.torrator.qingyan.core.widget.ucrop.UcropRatioTypeDataSource;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.pay.ActivateMemberActivity;
import com.torrator.qingyan.setting.CWebviewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;



/**
 * Video-agent variant of the chat agent fragment; most of its behavior comes from overriding the
 * base class's header, menu, title and status hooks.
 */
public class QingYingIntelligentAgentFragment extends
        ChatGLMIntelligentAgentFragment {
    /**
     * Views of the upload bottom sheet, bound in initPhotoDialogViews the first time onHomeHidden
     * builds the sheet.
     */
    public RelativeLayout photoDialogLayout;
    public TextView takePhotoView, albumView, cancelView;
    /**
     * Created lazily in onHomeHidden and reused afterwards; the three sheet click handlers dismiss
     * it, so they rely on it having been built.
     */
    public BottomDialog uploadImageDialog;
    /**
     * Crop result location written by handleImageEditResult; uploadImage reads its path for both
     * the file and the path arguments, so it must be non-null before uploadImage runs.
     */
    public android.net.Uri cropOutputUri;
    /**
     * Absolute path of the crop destination chosen in gotoEditPage; deleteCropFile removes this
     * file once an upload callback has reported its outcome.
     */
    public String cropOutputPath;
    public TextView buyVipButton;
    public TextView vipStatusText;
    /**
     * Permission description title, message and dialog tag, overwritten by requestAlbumPermission2
     * to match the Android version before each request.
     */
    public String permissionTitle;
    public String permissionMessage;
    public String permissionTag;

    /**
     * Handles both kinds of result that come back through historyLauncher. RESULT_OK carries a
     * picked URI, which is checked to be an image and sent to the cropper. Result code 99 carries
     * the cropper output, whose URI, size and aspect ratio type go to uploadImage. Code 96 only
     * shows the unsupported-format toast, and any other code, including a cancel, does nothing.
     */
    private void handleImageEditResult(ActivityResult result) {
        Intent intent = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                android.net.Uri uri = intent.getData();
                if (ImagePathUtil.isImageUri(getActivity(), uri)) {
                    gotoEditPage(uri);
                } else {
                    ToastUtils.showToast(getContext(), "请选择图片");
                }
            }
        } else if(result.getResultCode() == 99) {
            // 裁剪返回结果
            if (intent != null) {
                // Stored in the field rather than passed along, because uploadImage and its
                // callbacks read the URI from the field.
                cropOutputUri = UCrop.getOutput(intent);
                int ucropOutputImageWidth = UCrop.getOutputImageWidth(intent);
                int ucropOutputImageHeight = UCrop.getOutputImageHeight(intent);
                String outputCropAspectRatioType = UCrop.getOutputCropAspectRatioType(intent);
                // Without an output URI there is nothing to upload, so the width, height and type
                // read above are dropped.
                if (cropOutputUri != null) {
                    uploadImage(outputCropAspectRatioType, ucropOutputImageWidth, ucropOutputImageHeight);
                }
            }
        } else if (result.getResultCode() == 96) {
            ToastUtils.showToast(getContext(), "暂不支持该图片格式");
        }
    }

    /**
     * Result of fileLauncher. On RESULT_OK it crops the image referenced by the inherited imageUri
     * field, which must already be set when the activity returns. The crop is started on
     * historyLauncher, so its output ends up in the crop branch of handleImageEditResult.
     */
    private void handleAgentHistoryResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK){
            if (imageUri == null){
                return;
            }
            // Classification works on a file path, so the URI is first resolved to a path; the
            // resulting type string decides the flag passed to withIsSupportOriginUnUsed.
            String imageType = ImageUtils.classifyImage(ImagePathUtil.getPathFromUri(getActivity(),imageUri));
            boolean isSupportOriginUnUsed = UcropRatioTypeDataSource.INSTANCE.isSupportOriginUnUsed(imageType);
            UCrop.of(imageUri, ImagePathUtil.createCropFile(getActivity())).withIsSupportOriginUnUsed(isSupportOriginUnUsed).start(historyLauncher, getActivity());
        }
    }

    /**
     * Closes the sheet without starting anything.
     */
    private void onPhotoDialogCancelClick(View v) {
        uploadImageDialog.dismiss();
    }

    /**
     * Starts the album permission flow and then closes the sheet; the permission flow goes on
     * independently of the sheet.
     */
    private void onAlbumClick(View v) {
        requestAlbumPermission2();
        uploadImageDialog.dismiss();
    }

    /**
     * Starts the camera permission flow and then closes the sheet, in the same way as the album
     * option.
     */
    private void onCameraClick(View v) {
        requestCameraPermission();
        uploadImageDialog.dismiss();
    }

    /**
     * Throttled click handler for the membership button installed in onViewCreated; it returns
     * Unit because throttleClick takes a Unit-returning function. While batch editing is active it
     * only shows a toast asking the user to leave batch mode; otherwise it logs a click event and
     * opens the membership purchase screen.
     */
    private Unit onBuyVipClick2(View v) {
        if (!this.isBatchEditing) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ct", "stream_video_renewal");
            Analytics.getInstance().trackClickWithParams("video", params);
            //开通会员
            Intent intent = new Intent(getActivity(), ActivateMemberActivity.class);
            // The from and param_pay_source extras identify this screen as the source of the
            // purchase request.
            intent.putExtra("from", "vip_app_video_speed");
            intent.putExtra("param_pay_source", "qingying");
            startActivity(intent);
        } else {
            ToastUtils.showToastAsync("请先退出“批量操作”");
        }
        return null;
    }
    /**
     * Menu shortcut action: logs the click with the agent code, shows the guidance dialog saying
     * the shortcut was attempted, asks ShortcutCompat to create the current agent's home-screen
     * shortcut, and closes the popup.
     */
    private void onShortcutClick2(View v) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "shortcut");
        params.put("pds", agentCode);
        Analytics.getInstance().trackClickWithParams("glms", params);

        showDesktopShortcutDialog();
        ShortcutCompat.createAgentShortcut(getActivity(), intelligentAgent);

        // 关闭Popop
        menuPopup.dismiss();
    }
    /**
     * Shows a loading dialog, tells the page the pick has started, then uploads the cropped file.
     * UcropRatioTypeDataSource reduces the aspect ratio type and crop size to a ratio pair, and
     * both floats are truncated to int for the upload. Both callbacks send one more
     * upload_image_pick_callback event with a status and then delete the crop file. Success also
     * forwards source_url, source_id and the crop width and height.
     */
    public final void uploadImage(String aspectRatioType, int ucropOutputImageWidth, int ucropOutputImageHeight){
        // The loading dialog uses the activity's fragment manager, so this must run while the
        // fragment is attached.
        LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(),"图片上传中...");
        JSONObject startJsondata = new JSONObject();
        try {
            // The start event lets the page show its own pending state before the network call
            // begins.
            startJsondata.put("status","start");
            dispatchWebEvent("upload_image_pick_callback",startJsondata.toString());
        }catch (JSONException e){

        }
        // The pair holds Float objects; they are unboxed and truncated when passed to the
        // uploader, so for example 4.8f is sent as 4.
        Pair unitValues = UcropRatioTypeDataSource.INSTANCE.aspectRatioXY(aspectRatioType,ucropOutputImageWidth,ucropOutputImageHeight);
        UploadHelper.uploadQingyingImage(new UploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String content, long contentLength) {
                // The dialog is dismissed before any parsing, so it closes whatever the response
                // contains.
                LoadingDialogManager.getInstance().dismiss();
                String status = "fail";
                if (TextUtils.isEmpty(content)) {
                    Logger2.log("jdoe2024 uploadImg onFailure error: content is empty");
                    ToastUtils.showToast(getContext(), "上传失败，请稍后再试");
                    JSONObject fail = new JSONObject();
                    try {
                        fail.put("status","fail");
                        dispatchWebEvent("upload_image_pick_callback",fail.toString());
                    }catch (JSONException e){
                    }
                }else {
                    // A response without a result object makes getJSONObject throw, which lands in
                    // the catch and reports failure, so a success event is sent only when result
                    // parses as an object.
                    try {
                        JSONObject object = new JSONObject(content);
                        JSONObject result = object.getJSONObject("result");
                        if (result != null) {
                            status = "success";
                        }
                        String source_url = result.optString("source_url");
                        String source_id = result.optString("source_id");
                        JSONObject object2 = new JSONObject();
                        object2.put("status", status);
                        object2.put("source_url", source_url);
                        object2.put("source_id", source_id);
                        // Width and height are the cropped output size handed to uploadImage, not
                        // values returned by the server.
                        object2.put("width",ucropOutputImageWidth);
                        object2.put("height",ucropOutputImageHeight);
                        dispatchWebEvent("upload_image_pick_callback",object2.toString());
                    } catch (JSONException e) {
                        Logger2.log("jdoe2024 uploadImg onFailure error: " + e);
                        ToastUtils.showToast(getContext(), "上传失败，请稍后再试");
                        JSONObject fail = new JSONObject();
                        try {
                            fail.put("status","fail");
                            dispatchWebEvent("upload_image_pick_callback",fail.toString());
                        }catch (JSONException e2){
                        }
                    }
                }
                // The local crop copy is removed only after the page has been told the outcome.
                deleteCropFile();
            }

            @Override
            public void onFailure(String error, int errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.showToastAsync(error);
                }else {
                    ToastUtils.showToast(getContext(), "上传失败，请稍后再试");
                }
                Logger2.log("jdoe2024 uploadImg onFailure error:"+error);
                // A 401 asks LoginUtils to refresh the token; the upload itself is not retried
                // here.
                if (errorCode==401){
                    LoginUtils.refreshToken(null);
                }
                LoadingDialogManager.getInstance().dismiss();
                JSONObject object = new JSONObject();
                try {
                    object.put("status","fail");
                    dispatchWebEvent("upload_image_pick_callback",object.toString());
                }catch (JSONException e){
                }
                deleteCropFile();
            }
        },new File(cropOutputUri.getPath()),cropOutputUri.getPath(),(int) ((Float) unitValues.getFirst()).floatValue(),(int) ((Float) unitValues.getSecond()).floatValue());
    }


    @Override
    public void onHomeHidden() {
        if(null == getActivity())
            return;

        if (null == uploadImageDialog) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_qingying_upload_image_bottom,
                    null);
            initPhotoDialogViews(view);
            uploadImageDialog = new BottomDialog(view);
        }
        uploadImageDialog.show();
    }
    @Override
    public void onHomeVisible() {
        super.onHomeVisible();
    }

    @Override
    public void resetHeaderViews() {
        super.resetHeaderViews();
        inputBarLayout.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
    }

    @Override
    public void showPeriodicTaskHint() {
    }

    @Override
    public void refreshMenu() {
        // Hides the soft keyboard before the popup is shown.
        KeyboardUtils.hideKeyboard(getActivity(), getActivity());

        Context context = getContext();
        if(null == context)
            return;

        if (null == menuPopup) {
            menuPopup = new PopupWindow(context);
        }

        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.menu_layout_qingying, null);
        menuPopup.setContentView(container);

        Drawable drawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        menuPopup.setBackgroundDrawable(drawable);

        // Measuring with UNSPECIFIED gives the content's natural size, which becomes the popup's
        // fixed width and height.
        container.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        menuPopup.setWidth(width);
        menuPopup.setHeight(height);
        menuPopup.setElevation(50);
        // Being focusable and outside-touchable lets a tap outside the popup or the back key
        // dismiss it.
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);

        TextView shortcutButton = (TextView) container
                .findViewById(R.id.tv_intelligent_agent_shortcut);
        TextView shareButton = (TextView) container
                .findViewById(R.id.tv_agent_share);

        shortcutButton.setOnClickListener(v -> {
            onShortcutClick2(v);
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();

                Map<String, String> params = new HashMap<String, String>();
                params.put("ct", "share_btn_click");
                params.put("asid", resolveAssistantId(agentCode));
                params.put("pds", "对话页");

                //打点上报
                Analytics.getInstance().trackClickWithParams("glms", params);

                if (null == intelligentAgent) {
                    ToastUtils.showToast(getContext(), "分享失败");
                    return;
                }
                String agentId = intelligentAgent.getAssistant_id();
                if (TextUtils.isEmpty(agentId)) {
                    ToastUtils.showToast(getContext(), "分享失败");
                    return;
                }

                AgentManagerDialogFragment.showShareFragment(QingYingIntelligentAgentFragment.this, agentId, "9", getAgentCode());
            }
        });

        // 设置更多按钮在下边展示
        menuPopup.showAsDropDown(moreLayout, ScreenUtils.dp2px(getContext(), -100), ScreenUtils.dp2px(getContext(), 9));
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener(

        ) {
            @Override
            public void onDismiss() {

            }
        });
        // The pin entry is wired after the popup is shown; its label changes later, when the pin
        // state request returns.
        setupPinButton(container);
    }

    @Override
    public void showDesktopShortcutDialog() {
        CustomDialog dialog = new CustomDialog(getContext()).build();
        dialog.setTitle("已尝试添加到桌面")
                .setMessage("若添加失败，请开通添加桌面快捷方式权限后重试")
                .setNegativeButton("取消", R.color.engine_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("去开通", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ActionSheet(getActivity()).openAppSettings();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    @Override
    public void onStatusChanged(String jsonString) {
        if (TextUtils.equals(jsonString, "qingying")) {
            updateVipStatus();
        }
    }

    @Override
    public void updateTitleView(String jsonString) {
        inputBarLayout.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String title = jsonObject.optString("title", "");
            String name = jsonObject.optString("name", "");
            if (TextUtils.isEmpty(title)) {
                title = name;
            }
            headerText.setText(title);
            String link = jsonObject.optString("avatar", "");
            // Swaps the role icon for the circular avatar view before the image loads.
            aiuRoleIcon.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(link)
                    .placeholder(R.drawable.icon_title_avatar_default)
                    .error(R.drawable.icon_title_avatar_fail_default)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView);
        }catch (Exception e) {
            Logger2.log("BotXiaozhiDetailsFragment failed to onUpdateTitleView. e:"+e);
        }
        updateVipStatus();
    }
    @Override
    public String getAgentCode(){
        if (TextUtils.isEmpty(agentCode)){
            agentCode="assistant_668d03b2e99d661ed3c32516";
        }
        return agentCode;
    }

    /**
     * Wraps a single key/value pair as JSON and sends it to the page as a reload_video event;
     * onVideoEvent sends either the prompt or a refreshVip flag through it.
     */
    public final void sendReloadVideoEvent(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
            dispatchWebEvent("reload_video", jsonObject.toString());
        } catch (JSONException e) {
            Logger2.log("BotXiaozhiDetailsFragment failed to onReloadVideo, e:"+e);
        }
    }

    @Override
    public String getRequestUrl(){
        return String.format("%s?id=%s", ApiUrls.getVideoUrl(),"668d03b2e99d661ed3c32516");
    }

    /**
     * Deletes the crop output on the shared ThreadPool executor, so the file work runs off the
     * caller's thread. An empty path returns at once, and a file that is already gone is skipped.
     */
    public final void deleteCropFile() {
        if(TextUtils.isEmpty(cropOutputPath))
            return;

        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 删除裁剪的文件
                File file = new File(cropOutputPath);
                if(file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Checks a picked image and opens the cropper on historyLauncher, whose crop result returns to
     * handleImageEditResult. Checks run in order: a path that cannot be resolved, the
     * classification value "999" (shown as the minimum short side toast), then a .gif extension;
     * each shows a toast and stops. The crop output goes to a new JPEG under the app's external
     * Pictures folder, and its path is kept in cropOutputPath for later deletion.
     */
    public final void gotoEditPage(android.net.Uri inputUri) {
        String path = ImagePathUtil.getPathFromUri(getContext(), inputUri);
        Logger2.logWithTag("BotXiaozhiDetailsFragment", "gotoEditPage: " + inputUri + "...." + path);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getContext(), "图片加载失败");
            return;
        }
        String desc = ImageUtils.classifyImage(path);

        if (TextUtils.equals(desc,"999")){
            ToastUtils.showToast(AppContext.getInstance().getContext(), "图片上传失败，图片最短边不得小于300px");
            return;
        }
        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            ToastUtils.showToast(getContext(), "不支持该格式文件，请尝试其他格式");
            return;
        }
        try {
            // mkdir creates only the Pictures folder itself, directly under the app-specific
            // external files directory.
            File destFolder = new File(getActivity().getExternalFilesDir(null), "Pictures");
            if (!destFolder.exists()) {
                destFolder.mkdir();
            }

            String extname = MimeTypeMap.getFileExtensionFromUrl(path);
            // The millisecond timestamp prefix keeps file names apart between crops, giving names
            // like <millis>_qingying.jpg.
            File destFile = new File(destFolder, System.currentTimeMillis() + "_qingying" + ".jpg");
            cropOutputPath = destFile.getAbsolutePath();
            android.net.Uri outputUri = android.net.Uri.fromFile(destFile);
            // Bottom controls, grid and visible frame color are turned off, and the cropper's
            // status bar uses the app's dark color.
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);
            options.setCircleDimmedLayer(false);//圆形裁剪
            options.setShowCropGrid(false);
            options.setCropFrameColor(Color.TRANSPARENT);//裁剪框圆框颜色
            options.setStatusBarColor(getResources().getColor(R.color.qingying_black));

            // The original pixel size read from the file drives both the aspect ratio pair and the
            // origin size passed to the cropper.
            androidx.core.util.Pair imageSize = ImageUtils.readImageSize(path);
            int ucropOriginInputImageWidth = (Integer) imageSize.first;
            int ucropOriginInputImageHeight = (Integer) imageSize.second;
            // The ratio comes back as Float objects in a Kotlin Pair and is unboxed for
            // withAspectRatio.
            Pair unitValues = UcropRatioTypeDataSource.INSTANCE.aspectRatioXY(desc,ucropOriginInputImageWidth,ucropOriginInputImageHeight);
            float aspectRatioX = (Float) unitValues.getFirst();
            float aspectRatioY = (Float) unitValues.getSecond();
            boolean isSupportOriginUnUsed = UcropRatioTypeDataSource.INSTANCE.isSupportOriginUnUsed(desc);
            Logger2.log("qingying_log,origin input path:" + inputUri.getPath() + ", output path:" + outputUri.getPath());
            UCrop.of(inputUri, outputUri)
                    .withOptions(options)
                    .withAspectRatioType(desc)
                    .withUCropwithOriginImageWidthAndHeight(ucropOriginInputImageWidth,ucropOriginInputImageHeight)
                    .withIsSupportOriginUnUsed(isSupportOriginUnUsed)
                    .withFrom("upload")
                    .withAspectRatio(aspectRatioX, aspectRatioY)
                    .start(historyLauncher, getActivity());
        } catch(Exception e) {
            // Any failure while preparing or launching the cropper is logged and shown as the
            // image-load-failed toast.
            Logger2.logException("BotXiaozhiDetailsFragment", " failed to gotoEditPage.", e);
            ToastUtils.showToast(getContext(), "图片加载失败");
        }
    }
    /**
     * Opens the video detail page in the in-app web view, filling the detail URL template with the
     * id and the number 2. A null or empty id is only logged.
     */
    public final void openVideoDetailById(String id) {
        if (id == null || id.isEmpty()){
            Logger2.log("goto qy video detail failed id is empty");
        }else {
            Intent intent = new Intent(getActivity(), CWebviewActivity.class);
            intent.putExtra("url", String.format(ApiUrls.getVideoDetailUrl(),id,2));
            intent.putExtra("title", "视频详情");
            intent.putExtra("isdelback", false);
            getActivity().startActivity(intent);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                ((ActivityResult result) -> handleImageEditResult(result)));
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                ((ActivityResult result) -> handleAgentHistoryResult(result)));
    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(QingYingIntelligentAgentFragment.this);
        Logger2.logWithTag("StatusBarColor", "Current status bar color: " +
                Integer.toHexString(getActivity().getWindow().getStatusBarColor())+"\nthis:"+this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering delivers any pending sticky ReloadVideoEvent right away, so a reload posted
        // while the screen was paused is handled on return.
        EventBus.getDefault().register(QingYingIntelligentAgentFragment.this);
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVideoEvent(ReloadVideoEvent event) {
        String eventType = event.getName();
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        String content = event.getPrompt();
        if (TextUtils.equals(eventType, "reload_video")) {
            EventBus.getDefault().removeStickyEvent(event);
            sendReloadVideoEvent("prompt", content);
        } else if (TextUtils.equals(eventType, "reload_video_paid")) {
            EventBus.getDefault().removeStickyEvent(event);
            sendReloadVideoEvent("refreshVip", "true");
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.width = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 32f);
        layoutParams.height = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 32f);
        avatarView.setLayoutParams(layoutParams);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buyVipButton = view.findViewById(R.id.tvBuyVip);
        vipStatusText = view.findViewById(R.id.tvVipStatus);
        int[] colors = new int[]{getResources().getColor(R.color.vip_upgrade_btn_bg_gradient1), getResources().getColor(R.color.vip_upgrade_btn_bg_gradient2), getResources().getColor(R.color.vip_upgrade_btn_bg_gradient3), getResources().getColor(R.color.vip_upgrade_btn_bg_gradient4)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // A 45dp corner radius fully rounds both ends of the button for any height up to 90dp.
        gd.setCornerRadius((float) ScreenUtils.dp2px(getContext(), 45));
        buyVipButton.setBackground(gd);

        ViewExtensionsKt.throttleClick(buyVipButton, 1000L, this::onBuyVipClick2);
        openVideoDetailFromArguments();
        inputBarLayout.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
    }
    /**
     * Wires the menu's pin entry. The current pin state is requested from the server and sets the
     * label and icon when it arrives; a failure or a null Bot leaves the layout's own label. A
     * page view for the pin entry is logged each time the menu opens.
     */
    public final void setupPinButton(ViewGroup container) {
        TextView topView = (TextView) container
                .findViewById(R.id.tv_intelligent_agent_top);

        AMServer.getUnreadSubscribleList(assistantId, new AMRetrofitCallback() {
            public void updateTopState(Bot bot){

                if (bot != null) {
                    if (bot.is_top()) {
                        //从首页移除
                        topView.setText("从首页移除");
                        Drawable topDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_remove);
                        topView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
                    } else {
                        //固定到首页
                        topView.setText("固定到首页");
                        Drawable topDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_homemenu_top);
                        topView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
                    }

                }
            }
            @Override
            public void success(Object data) {
                Bot bot = (Bot) data;
                updateTopState(bot);
            }

            @Override
            public void failed(int errno, String message) {}
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "pin_button_click");
        params.put("ctid", assistantId);
        Analytics.getInstance().trackPageView("pin", params);

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ct", "pin_button_click");
                params.put("ctid", assistantId);
                Analytics.getInstance().trackClickWithParams("pin", params);

                // pinRequested is set before the login check, so it stays true when the user is
                // sent off to log in.
                AppConfig.getInstance().pinRequested = true;
                if (!AppConfig.getInstance().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                    menuPopup.dismiss();
                    return;
                }
                // The label text doubles as the pin state: the "固定到首页" label means not pinned, so
                // the click pins; any other label unpins. Until the state request returns, the
                // click follows whatever label the layout starts with.
                if (TextUtils.equals("固定到首页", topView.getText().toString())) {
                    //置顶
                    AMServer.topAssistant(assistantId, new AMRetrofitCallback() {
                        // Either outcome closes the popup; a failure shows the server's message as
                        // the toast.
                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已固定到首页");
                        }

                        @Override
                        public void failed(int errno, String message) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(message);
                        }
                    });
                } else {
                    //取消置顶
                    AMServer.cancelTopAssitant(assistantId, new AMRetrofitCallback() {
                        // As with pinning, both outcomes close the popup and a failure shows the
                        // server's message.
                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已从首页移除");
                        }

                        @Override
                        public void failed(int errno, String message) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync(message);
                        }
                    });
                }
            }
        });
    }
    /**
     * Reads chatId from the arguments, defaulting to an empty string, and opens its detail page.
     * Missing arguments or a missing context mean nothing happens, and openVideoDetailById only
     * logs an empty id.
     */
    public final void openVideoDetailFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        openVideoDetailById(arguments.getString("chatId", ""));
    }
    /**
     * Binds the bottom sheet's views and routes cancel, album and camera taps to their handlers;
     * called once, when onHomeHidden first builds the sheet.
     */
    public final void initPhotoDialogViews(View parent) {
        photoDialogLayout = parent.findViewById(R.id.rl_parent);
        takePhotoView = parent.findViewById(R.id.tv_dialog_photo);
        albumView = parent.findViewById(R.id.tv_dialog_album);
        cancelView = parent.findViewById(R.id.tv_dialog_cancel);


        cancelView.setOnClickListener(this::onPhotoDialogCancelClick);
        albumView.setOnClickListener(this::onAlbumClick);
        takePhotoView.setOnClickListener(this::onCameraClick);

    }

    @Override
    public void handlePromptEnterInput(boolean containsTrigger, boolean containsCustomTrigger) {
        if (null == intelligentAgent) {
            return;
        }
        qingyingPrompt = intelligentAgent.getReal_prompt();
    }

    /**
     * Chooses the permission set by OS version: READ_MEDIA_IMAGES on Android 13 and above,
     * otherwise read and write external storage, each with matching description texts. When all
     * are granted it goes straight to showFaceInfoConfirm. Otherwise it requests them with code
     * 1000, first showing the description dialog only when the user has not denied any of them
     * before.
     */
    public final void requestAlbumPermission2(){
        if (CameraUtil.isAndroid13OrAbove()){
            permissions = new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES
            };
            permissionTitle = "相册权限使用说明";
            permissionMessage = "请授权相册权限，以便上传图片";
            permissionTag = "tag_album_permission_info";
        } else {
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            permissionTitle = "媒体权限使用说明";
            permissionMessage = "请授权相册权限，以便上传图片";
            permissionTag = "tag_write_storage_permission_info";
        }

        Context context = getContext();
        if(null == context)
            return;

        if (EasyPermissions.hasPermissions(context, permissions)) {
            // 已经有权限
            showFaceInfoConfirm();
        } else {
            if (!EasyPermissions.somePermissionDenied(QingYingIntelligentAgentFragment.this, permissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getChildFragmentManager(), permissionTitle, permissionMessage, permissionTag);
            }

            // 请求权限
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(QingYingIntelligentAgentFragment.this,
                            1000, permissions)
                            .setRationale("请授权相册权限，以便上传图片")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
        }
    }
    /**
     * Same pattern for CAMERA with request code 1001: the camera opens directly when the
     * permission is granted; otherwise the description dialog is shown on a first request and the
     * permission is then requested.
     */
    public final void requestCameraPermission() {
        Context context = getContext();
        if(null == context)
            return;

        cameraPermissions = new String[] {
                Manifest.permission.CAMERA
        };
        if (EasyPermissions.hasPermissions(context, cameraPermissions)) {

            // 已经有权限
            openCamera();
        } else {
            if (!EasyPermissions.somePermissionDenied(QingYingIntelligentAgentFragment.this, cameraPermissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInManager(getChildFragmentManager(), "相机权限使用说明",
                        "请授权相机权限，以便拍照上传",
                        "tag_camera_permission_info");
            }

            // 请求权限
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(QingYingIntelligentAgentFragment.this,
                            1001, cameraPermissions)
                            .setRationale("请授权相机权限，以便拍照上传")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build());
        }
    }
    /**
     * Maps the membership status to the header row. Status 1 shows the promotion text and the buy
     * label, 2 shows the expiry date and the renew label, and 3 shows when membership expired with
     * the buy label. An expiry of -1 in states 2 or 3, or any other status, hides both views.
     */
    public final void updateVipStatus() {
        int vipStatus = AppConfig.getInstance().getVipStatus();
        switch (vipStatus) {
            case 1://不是
                vipStatusText.setVisibility(View.VISIBLE);
                buyVipButton.setVisibility(View.VISIBLE);
                vipStatusText.setText("给清影加速，体验升级，尽情创造！");
                buyVipButton.setText("开通会员");//开通会员
                break;
            case 2://有效期内
                if (AppConfig.getInstance().getVipExpireTime() == -1){
                    vipStatusText.setVisibility(View.GONE);
                    buyVipButton.setVisibility(View.GONE);
                    break;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Expiry is held in seconds and multiplied by 1000 to get Date's milliseconds
                // (86400 becomes 86,400,000); formatting uses the device's default time zone.
                String dateStr = dateFormat.format(new Date(AppConfig.getInstance().getVipExpireTime() * 1000));
                vipStatusText.setText("会员有效期至" + dateStr);
                vipStatusText.setVisibility(View.VISIBLE);
                buyVipButton.setVisibility(View.VISIBLE);
                buyVipButton.setText("续费");//续费
                break;
            case 3://过期
                if (AppConfig.getInstance().getVipExpireTime() == -1){
                    vipStatusText.setVisibility(View.GONE);
                    buyVipButton.setVisibility(View.GONE);
                    break;
                }
                SimpleDateFormat dateFormatOverDue = new SimpleDateFormat("yyyy-MM-dd");
                String dateStrOverDue = dateFormatOverDue.format(new Date(AppConfig.getInstance().getVipExpireTime() * 1000));
                vipStatusText.setText("会员已于" + dateStrOverDue + "过期");
                vipStatusText.setVisibility(View.VISIBLE);
                buyVipButton.setVisibility(View.VISIBLE);
                buyVipButton.setText("开通会员");
                break;
            default:
                vipStatusText.setVisibility(View.GONE);
                buyVipButton.setVisibility(View.GONE);
                break;
        }
    }
}
