/*
 * Lets the user view the current avatar, replace it by picking an album image or taking a photo
 * and cropping it square before upload, or save the current avatar to the device. A bottom sheet
 * starts each action; album, camera and save first pass a permission check through
 * EasyPermissions, and album and camera also need a status check. The request codes are 1000 for
 * the album, 1001 for the camera and 1002 for storage. Picked or captured images go to
 * gotoEditPage, whose crop result returns to the album launcher and triggers uploadImg, which
 * replaces mAvatarUrl. On exit, a non-null resultUri makes the activity return the avatar URL with
 * MODIFY_AVTAR_OK.
 */
package com.torrator.qingyan.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.core.widget.image.CircleImageView;
import com.torrator.qingyan.core.widget.ucrop.UCrop;

import app.dialog.CustomDialog;
import app.auth.LoginUtils;
import app.home.ImagePathUtil;
import app.home.StringUtils;
import app.ui.dialog.DialogBuilder;
import app.dialog.LoadingDialogManager;
import logging.Logger2;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.CameraUtil;
import app.util.DownloadUtil;
import app.util.ToastUtils;
import app.util.UploadHelper;
import app.util.WindowUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvatarModifyActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "AvatarModifyActivity ";
    /**
     * Output Uri handed back by CameraUtil.startCapture; the camera launcher crops the file at
     * this Uri and ignores the result Intent, so it stays null if capture never started.
     */
    private Uri uri;
    private ImageView mIvModifyAvatarBack;
    private CircleImageView mIvModifyAvatar;
    private TextView mTvModifyAvatar;
    private DialogBuilder alert;
    private RelativeLayout mRlParent;
    private TextView mTvDialogModifyPic;
    private TextView mTvDialogModifyPhoto;
    private TextView mTvDialogModifySave;
    private TextView mTvDialogModifyCancle;
    /**
     * Starts as the "avatar" extra and is replaced by the uploaded URL in onSuccess; both exit
     * paths put this value into the result Intent.
     */
    private String mAvatarUrl;
    /**
     * Set from the crop output before the upload runs, so a non-null value means a crop finished
     * this session even if the upload later failed; both exit paths test it to decide whether to
     * set MODIFY_AVTAR_OK.
     */
    private Uri resultUri;
    public static final int MODIFY_AVTAR_OK = 100;
    /**
     * Explanation dialog shown before the system prompt; onRequestPermissionsResult closes it and
     * clears the field.
     */
    private PermissionsDescriptionDialogFragment mPermissionsDescriptionDialogFragment;
    /**
     * Edit-permission state from the "status" extra, checked by chekcStatus before album or camera
     * actions and attached to their analytics events.
     */
    private String status;
    /**
     * These three strings are filled by openPhoto according to API level and passed to the
     * explanation dialog.
     */
    private String dialog_permission_title;
    private String dialog_permission_details;
    private String dialog_permission_tag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtils.setStatusBarColor(this, R.color.black);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_modify);
        WindowUtils.setLightStatusBarEnabled(getWindow(), false);

        initView();

        // registerForActivityResult has to run before the activity is started, which is why both
        // launchers are created in onCreate. This launcher serves both the album pick (RESULT_OK)
        // and the crop screen, because gotoEditPage passes it to UCrop.start; the branch is chosen
        // by result code.
        openImageAlbum = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (result.getResultCode() == RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        Uri uri_file = data.getData();
                        // Content that ImagePathUtil does not recognise as an image is rejected
                        // with a toast and never reaches cropping.
                        if (ImagePathUtil.isImageUri(this, uri_file)) {
                            gotoEditPage(uri_file);
                        } else {
                            ToastUtils.showToastOnMain(this, "请选择图片");
                        }
                    }
                }

            } else if (result.getResultCode() == 99) {
                // Result code 99 is treated as a finished crop: the output Uri is read, shown at
                // once from the local file, and then uploaded.
                if (data != null) {
                    resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        // 这里加载本地裁剪后的图片
                        Glide.with(AvatarModifyActivity.this).load(resultUri).thumbnail(0.25f).override(1024, 1024).into(mIvModifyAvatar);
                    }
                    // uploadImg builds its File from resultUri.getPath(), so it depends on the
                    // assignment above.
                    uploadImg();


                }

            } else if (result.getResultCode() == 96) {
                // Result code 96 only shows an unsupported-format toast; any other code is
                // ignored.
                ToastUtils.showToastOnMain(AvatarModifyActivity.this, "暂不支持该图片格式");
            }
        });

        // The photo is written to the Uri that startCapture returned earlier, so on RESULT_OK the
        // saved field uri, not result.getData(), is passed on to cropping.
        takePhoto = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            if (result.getResultCode() == RESULT_OK) {

                if (uri != null) {
                    gotoEditPage(uri);
                }

            }
        });

        Analytics.getInstance().trackPageEnter("gerenye", "portrait_page");
        // Same exit logic as the back arrow in initView: set the result only when a crop happened,
        // then finish.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (resultUri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("avatar", mAvatarUrl);
                    setResult(MODIFY_AVTAR_OK, intent);
                }
                finish();
            }
        });

    }


    private void initView() {

        mIvModifyAvatarBack = findViewById(R.id.iv_modify_avatar_back);
        mIvModifyAvatarBack.setOnClickListener(v -> {
            if (resultUri != null) {
                Intent intent = new Intent();
                intent.putExtra("avatar", mAvatarUrl);
                setResult(MODIFY_AVTAR_OK, intent);
            }
            finish();
            Analytics.getInstance().trackClick("gerenye", "portrait_page_back");
        });
        mIvModifyAvatar = findViewById(R.id.iv_modify_avatar);
        mTvModifyAvatar = findViewById(R.id.tv_modify_avatar);
        mTvModifyAvatar.setOnClickListener(v -> {
            showBottomDialog();
            Analytics.getInstance().trackClick("gerenye", "portrait_page_edit");
        });

        // A null or empty avatar extra leaves the view showing whatever the layout defines; the
        // placeholder and error drawables apply only when a URL is loaded.
        mAvatarUrl = getIntent().getStringExtra("avatar");
        status = getIntent().getStringExtra("status");
        // 加载头像
        if (!TextUtils.isEmpty(mAvatarUrl))
            Glide.with(this).load(mAvatarUrl).placeholder(R.drawable.ic_title_user).error(R.drawable.ic_title_user).into(mIvModifyAvatar);
    }

    private ActivityResultLauncher<Intent> openImageAlbum;
    private String[] openImageAlbumParams;
    private ActivityResultLauncher<Intent> takePhoto;


    /**
     * On Android 13 and above only READ_MEDIA_IMAGES is requested; older versions ask for read and
     * write external storage and use a different dialog title and tag.
     */
    private void openPhoto() {
        if (CameraUtil.isAndroid13OrAbove()) {
            openImageAlbumParams = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES,
            };
            dialog_permission_title = "相册权限使用说明";
            dialog_permission_details = "请授权相册权限，以便上传头像图片";
            dialog_permission_tag = "tag_album_permission_info";
        } else {
            openImageAlbumParams = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            dialog_permission_title = "媒体权限使用说明";
            dialog_permission_details = "请授权相册权限，以便上传头像图片";
            dialog_permission_tag = "tag_write_storage_permission_info";
        }

        // Already granted opens the album directly; otherwise the album is opened later by
        // OpenImageAlbum once EasyPermissions reports code 1000 granted.
        if (EasyPermissions.hasPermissions(this, openImageAlbumParams)) {
            CameraUtil.openPhotoAlbum(openImageAlbum);
        } else {
            //申请权限前弹框说明
            if (!EasyPermissions.somePermissionDenied(this, openImageAlbumParams))
                mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), dialog_permission_title, dialog_permission_details, dialog_permission_tag);
            // The explanation dialog above appears only when none of the permissions has been
            // denied before, i.e. on the first ask; on later asks the library's rationale dialog
            // with this text and theme is used instead.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1000, openImageAlbumParams).setRationale("请授权相册权限，以便将图片保存至相册").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
        }
    }


    /**
     * The file path is resolved only for the GIF check; an empty path skips the check and the Uri
     * still goes to cropping.
     */
    private void gotoEditPage(Uri data) {

        String path = ImagePathUtil.getPathFromUri(AvatarModifyActivity.this, data);
        Logger2.debug(TAG, "gotoEditPage: " + data + "...." + path);


        // The extension test is case-insensitive, so both "a.gif" and "A.GIF" are rejected and
        // logged to analytics.
        if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
            ToastUtils.showToastOnMain(AvatarModifyActivity.this, "不支持该格式文件，请尝试其他格式");
            Map params = new HashMap();
            params.put("ct", "album_toast");
            params.put("ctvl", "格式错误");
            Analytics.getInstance().trackPageView("gerenye", params);
            return;
        }
        try {
            // mkdir creates only the "Pictures" level; the app-specific external files directory
            // itself is created by getExternalFilesDir.
            File path1 = new File(getExternalFilesDir(null), "Pictures");
            if (!path1.exists()) {
                path1.mkdir();
            }
            // A millisecond timestamp prefix gives each crop a new file, e.g. "1234avatar.jpg", so
            // earlier crops are not overwritten.
            File path3 = new File(path1, System.currentTimeMillis() + "avatar.jpg");
            Uri uri = Uri.fromFile(path3);
            // Hidden bottom controls, a circular dim layer, no grid and a transparent frame
            // together with the 1:1 ratio below produce a square crop previewed as a circle.
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);
            options.setCircleDimmedLayer(true);
            options.setShowCropGrid(false);
            options.setCropFrameColor(Color.TRANSPARENT);
            options.setStatusBarColor(getResources().getColor(R.color.black));
            // The crop screen is launched through openImageAlbum, so its outcome arrives in that
            // launcher's callback as code 99 or 96.
            UCrop.of(data, uri)
                    .withOptions(options)
                    .withAspectRatio(1, 1)
                    .start(openImageAlbum, this);

        } catch (Exception e) {
            // Any failure while preparing the output file or starting the crop ends in a toast; no
            // crop screen opens.
            e.printStackTrace();
            ToastUtils.showToastOnMain(AvatarModifyActivity.this, "图片加载失败");
        }
    }

    private String[] cameraParams;


    /**
     * Mirrors openPhoto for the camera with request code 1001; on a later grant capturePhotoImage
     * starts the capture.
     */
    private void takePhoto() {
        cameraParams = new String[]{android.Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, cameraParams)) {
            uri = CameraUtil.startCapture(this, takePhoto);
        } else {
            if (!EasyPermissions.somePermissionDenied(this, cameraParams))
                mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "摄像头权限使用说明", "用于拍照上传图片，方便使用图片解读等功能", "tag_camera_permission_info");
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1001, cameraParams).setRationale("请授权相机权限，以便拍照上传").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * EasyPermissions calls this after request code 1000 is fully granted.
     */
    @AfterPermissionGranted(1000)
    public void OpenImageAlbum() {
        // The permission check is repeated before opening the album, so the album is only opened
        // when every permission in openImageAlbumParams is held.
        if (EasyPermissions.hasPermissions(this, openImageAlbumParams)) {
            CameraUtil.openPhotoAlbum(openImageAlbum);
        }
    }

    @AfterPermissionGranted(1001)
    public void capturePhotoImage() {
        if (EasyPermissions.hasPermissions(this, cameraParams)) {
            uri = CameraUtil.startCapture(this, takePhoto);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Codes 1000 (album) and 1002 (save) share the album dialog, whose positive button opens
        // the app settings. The dialogs appear only for permanent denials; an ordinary denial
        // shows nothing.
        if ((requestCode == 1000 || requestCode == 1002) && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new CustomDialog(this).build()
                    .reset()
                    .setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传头像图片")
                    .setNegativeButton("取消", R.color.phone_code_resend, null)
                    .setPositiveButton("去打开", R.color.phone_code_resend, (View.OnClickListener) v -> new ActionSheet(AvatarModifyActivity.this).openAppSettings())
                    .show();
        } else if (requestCode == 1001 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new CustomDialog(this).build()
                    .reset()
                    .setTitle("相机权限未开启")
                    .setMessage("请授权相册权限，以便上传头像图片")
                    .setNegativeButton("取消", R.color.phone_code_resend, null)
                    .setPositiveButton("去打开", R.color.phone_code_resend, (View.OnClickListener) v -> new ActionSheet(AvatarModifyActivity.this).openAppSettings())
                    .show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog is closed before results are forwarded, so it disappears whatever
        // the outcome; EasyPermissions then dispatches to the callbacks and annotated methods
        // above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissCameraPermissionInfoDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void dismissCameraPermissionInfoDialog() {
        // 若已显示过，则关闭弹框
        if (mPermissionsDescriptionDialogFragment != null) {
            mPermissionsDescriptionDialogFragment.dismiss();
            mPermissionsDescriptionDialogFragment = null;
        }
    }

    /**
     * The dialog is built once and reused; bind wires up its views through initDialogView.
     */
    public void showBottomDialog() {
        if (alert == null) {
            alert = new DialogBuilder(this)
                    .setMode(DialogBuilder.DialogMode.CUSTOM_DIALOG, R.layout.custom_modifyavatar_bottom)
                    .bind((view, dialog) -> initDialogView(view, dialog))

            ;
        }
        alert.show();


    }


    private void initDialogView(View view, Dialog dialog) {


        // rl_parent appears to be the sheet's root, so a tap there closes the sheet exactly like
        // the cancel button.
        mRlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        mTvDialogModifyPic = (TextView) view.findViewById(R.id.tv_dialog_modify_pic);
        mTvDialogModifyPhoto = (TextView) view.findViewById(R.id.tv_dialog_modify_photo);
        mTvDialogModifySave = (TextView) view.findViewById(R.id.tv_dialog_modify_save);
        mTvDialogModifyCancle = (TextView) view.findViewById(R.id.tv_dialog_modify_cancle);

        mRlParent.setOnClickListener(v -> {
            dialog.dismiss();
            Analytics.getInstance().trackClick("gerenye", "portrait_page_cancel");
        });
        mTvDialogModifyCancle.setOnClickListener(v -> {
            dialog.dismiss();
            Analytics.getInstance().trackClick("gerenye", "portrait_page_cancel");
        });
        // 相册
        mTvDialogModifyPhoto.setOnClickListener((View v) -> {
                    // The sheet is dismissed only when the status check passes, so a blocked
                    // status leaves it open behind the toast; the analytics event with status is
                    // sent either way.
                    if (chekcStatus()) {
                        openPhoto();
                        dialog.dismiss();
                    }
                    Analytics.getInstance().trackClickWithValue("gerenye", "portrait_page_album", status);
                }
        );

        // 拍照
        mTvDialogModifyPic.setOnClickListener(view1 -> {
            if (chekcStatus()) {
                takePhoto();
                dialog.dismiss();

            }
            Analytics.getInstance().trackClickWithValue("gerenye", "portrait_page_photo", status);
        });

        // Save skips chekcStatus, so it works whatever the status is.
        mTvDialogModifySave.setOnClickListener(v -> {
            saveAvatar(dialog);
            Analytics.getInstance().trackClick("gerenye", "portrait_page_save");
        });

    }

    /**
     * Downloads the current avatar URL; the callback closes the sheet whether or not the download
     * succeeded. A URL that StringUtils.isEmptyFlag rejects does nothing and leaves the sheet
     * open.
     */
    private void saveAvatar(Dialog dialog) {
        if (hasStoragePermission(this)) {
            if (!StringUtils.isEmptyFlag(mAvatarUrl)) {
                DownloadUtil.downloadImage(mAvatarUrl, (downStatus, uri) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }
                );
            }
        } else {
            // No method here is annotated for 1002, so after granting, the user must tap save
            // again.
            String[] perms = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!EasyPermissions.somePermissionDenied(AvatarModifyActivity.this, perms))
                mPermissionsDescriptionDialogFragment = PermissionsDescriptionDialogFragment.showInManager(getSupportFragmentManager(), "存储权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
            // A permanent denial here shows the album-permission dialog.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(AvatarModifyActivity.this, 1002, perms).setRationale("请授权相册权限，以便将图片保存至相册").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
        }
    }

    private boolean hasStoragePermission(Context context) {
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // On Android 10 (Q) and above this returns true without checking, so the request branch in
        // saveAvatar runs only on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? EasyPermissions.hasPermissions(context, perms) : true;
    }

    /**
     * Returns false with a specific toast for "uneditable", "unaudited" or "frequently"; null or
     * any other value allows editing.
     */
    private boolean chekcStatus() {
        if ("uneditable".equals(status)) {
            ToastUtils.showToastOnMain(this, "系统升级中，暂不支持修改");
            return false;
        } else if ("unaudited".equals(status)) {
            ToastUtils.showToastOnMain(this, "审核中，暂时无法修改");
            return false;
        } else if ("frequently".equals(status)) {
            ToastUtils.showToastOnMain(this, "修改过于频繁，请晚点再来调整吧~");
            return false;
        } else
            return true;
    }

    /**
     * Shows a loading dialog, then uploads the cropped file under the "user_config_image" type.
     * Both callbacks close the loading dialog; success with a URL stores it in AppConfig and in
     * mAvatarUrl for the exit result.
     */
    public void uploadImg() {

        LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "图片上传中...");

        UploadHelper.uploadCompressedImage(this, new UploadHelper.UploadCallback() {
                    @Override
                    public void onSuccess(String url, long size) {
                        LoadingDialogManager.getInstance().dismiss();

                        // An empty URL counts as failure even though the callback is onSuccess,
                        // and mAvatarUrl keeps the previous value.
                        if (!TextUtils.isEmpty(url)) {
                            // 保存url到本地配置
                            AppConfig.getInstance().setAvatarUrl(url);
                            mAvatarUrl = url;
                        } else {
                            ToastUtils.showToastOnMain(AvatarModifyActivity.this, "头像修改失败，请重新尝试");
                        }

                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Code 401 triggers a token refresh; the upload itself is not retried, so
                        // the user has to pick the image again.
                        if (code == 401) {
                            LoginUtils.refreshToken(null);
                        }
                        // A server message is shown when present; otherwise a generic retry toast,
                        // and the failure is logged to analytics.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToastAsync(msg);
                        } else {
                            ToastUtils.showToastOnMain(AvatarModifyActivity.this, "遇到小小失误，请重新上传");
                        }
                        LoadingDialogManager.getInstance().dismiss();
                        Map params = new HashMap();
                        params.put("ct", "album_toast");
                        params.put("ctvl", "上传失败");
                        Analytics.getInstance().trackPageView("gerenye", params);
                    }
                }, new File(resultUri.getPath()),
                resultUri.getPath(),
                "user_config_image", null);

    }


}
