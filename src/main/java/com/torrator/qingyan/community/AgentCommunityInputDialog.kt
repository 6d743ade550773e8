/*
 * Bottom-sheet dialog that collects a short text and at most one image, then hands the pair to the
 * activity-scoped AgentCommunityShareViewModel and closes. The image comes from the album or the
 * camera through activity-result launchers, and each source is gated by an EasyPermissions request
 * whose permission list is kept for the annotated retry methods. The chosen Uri is kept in uri and
 * uploaded through UploadHelper, and the returned URL is stored in currentUploadUrl. That URL is
 * sent with the text either from the inline send button or from the full-screen
 * InputPromptActivity editor. onCreateDialog must set binding and viewModel before initLauncher
 * and initView, because their callbacks and setHint read both.
 */
package com.torrator.qingyan.community

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.auth.LoginUtils
import com.torrator.qingyan.AMApplication
import com.torrator.qingyan.R
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import com.torrator.qingyan.home.InputPromptActivity
import app.binding.AgentCommunityInputBinding
import app.dialog.CustomDialog
import fileoperate.FileOperateDependency
import app.home.ImagePathUtil
import input.AgentInputCallback
import logging.Logger2
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.util.ActionSheet
import app.util.CameraUtil
import app.util.ToastUtils
import app.util.UploadHelper
import app.util.hide
import app.util.show
class AgentCommunityInputDialog :
    DialogFragment(),
    EasyPermissions.PermissionCallbacks {

    private lateinit var binding: AgentCommunityInputBinding
    /**
     * Camera launcher; its result carries no image data, so the upload relies on the uri that
     * CameraUtil.startCapture returned before launch.
     */
    private var takePhoto: ActivityResultLauncher<Intent>? = null
    private var fullScreenEdit: ActivityResultLauncher<Intent>? = null
    private var openImageAlbum: ActivityResultLauncher<Intent>? = null
    private var permissionsDescriptionDialogFragment: PermissionsDescriptionDialogFragment? = null

    private lateinit var viewModel: AgentCommunityShareViewModel

    /**
     * Last image picked or camera target; reUploadImage reuses it, and a new pick or capture
     * replaces it.
     */
    private var uri: Uri? = null

    /**
     * Remote URL of the finished upload, sent with the text. It is null while an upload runs,
     * after a failure, or after the user deletes the image.
     */
    private var currentUploadUrl: String? = null

    /**
     * Incremented for each upload. Only the latest upload may set currentUploadUrl.
     */
    private var uploadSeq = 0

    companion object {
        const val CAPTURE_PHOTO_IMAGE = 1001
        const val OPEN_IMAGE_ALBUM = 1000
        const val TAG = "AgentCommunityInputDialog"

        fun newInstance(): AgentCommunityInputDialog {
            return AgentCommunityInputDialog()
        }
    }

    private fun initLauncher() {
        openImageAlbum = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a returned data Uri that ImagePathUtil confirms is an image is uploaded;
                // anything else just shows a toast.
                if (result.data?.data != null) {
                    uri = result.data?.data
                    if (ImagePathUtil.isImageUri(AMApplication.getInstance(), uri)) {
                        uri?.let { uploadImg(it) }
                    } else {
                        ToastUtils.showToastAsync("请选择图片")
                    }
                }
            }
        }
        takePhoto = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Uploads the capture target stored before launch, since the camera result has no
                // Uri of its own.
                uri?.let { uploadImg(it) }
            }
        }

        fullScreenEdit = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data ?: return@registerForActivityResult
                val resultKey = intent.getStringExtra("input_prompt_success_key")
                val resultInput = intent.getStringExtra("input_prompt_content") ?: ""
                // The edited text replaces the inline content even when the editor returns without
                // the success key.
                binding.inputView.setInputContent(resultInput)
                // The dialog submits only on the success key and when there is text or an image:
                // an empty text with an uploaded image URL still submits, while empty text with no
                // URL only updates the field.
                if (resultKey == "input_prompt_success" && (resultInput.isNotEmpty() || currentUploadUrl != null)) {
                    viewModel.updateInput(resultInput, currentUploadUrl)
                    dismiss()
                }
            }
        }
    }

    private fun initView() {
        binding.inputView.setOnFocusChangeListener { _, hasFocus ->
            Logger2.log(TAG, "current hasFocus: $hasFocus")
            val activity = activity ?: return@setOnFocusChangeListener
            if (hasFocus) {
                // When the input gains focus and the input method is active, toggleSoftInput flips
                // the keyboard with HIDE_NOT_ALWAYS as the hide flag.
                val inputMgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // 输入法打开的情况下
                if (inputMgr?.isActive == true) {
                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
        binding.inputView.depends = object : AgentInputCallback {
            override fun onSendClick(currentText: String) {
                // The URL may be null here if the upload is still running or has failed, so the
                // text goes out without an image.
                viewModel.updateInput(currentText, currentUploadUrl)
                dismiss()
            }

            override fun hideFileOptLayout() {
                binding.fileOptView.hide()
            }

            override fun onClickUnfold(currentText: String, selectionIndex: Int) {
                val context = context ?: return
                val intent = Intent(context, InputPromptActivity::class.java)
                intent.putExtra("input_prompt_content", currentText)
                intent.putExtra("input_prompt_selection", selectionIndex)
                // 150 is passed to the full-screen editor as its length limit.
                intent.putExtra("input_prompt_length_limit", 150)
                val option = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_up, R.anim.slide_out_down)
                fullScreenEdit?.launch(intent, option)
            }

            override fun reUploadImage() {
                uri?.let { uploadImg(it) }
            }

            override fun onImageDelete() {
                // 点击删除图标
                currentUploadUrl = null
            }

            override fun onSelectImageClick() {
                val currentBinding = binding
                // Toggles the image panel: showing it takes focus off the input, and hiding it
                // gives focus back.
                if (currentBinding.fileOptView.visibility == View.VISIBLE) {
                    currentBinding.fileOptView.hide()
                    currentBinding.inputView.requestFocus()
                } else {
                    currentBinding.fileOptView.show()
                    currentBinding.inputView.clearFocus()
                }
            }

            override fun getInputManager(): InputMethodManager? {
                val activity = activity ?: return null
                return activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            }
        }

        binding.fileOptView.onHide()
        binding.fileOptView.hideFileEntry() // 仅图片，关闭上传文件的入口
        binding.fileOptView.onShow()
        // The panel launches the album through this dialog's launcher, so its result lands in the
        // openImageAlbum callback in initLauncher.
        binding.fileOptView.openImageAlbum = openImageAlbum
        binding.fileOptView.dependency = object : FileOperateDependency {

            override fun checkCanSelectFile(): Boolean {
                return false
            }

            fun getFromType(): String {
                return "xiaozhi"
            }

            override fun showCloudKnowledgeDialog() {
            }

            override fun goWxSelectFile() {}

            override fun realTakePhoto() {
                // Stores the capture target so the takePhoto callback can upload it.
                uri = CameraUtil.startCapture(activity, takePhoto)
            }

            override fun showRequestPermissionTips(title: String, detail: String, tag: String) {
                // The reference is kept so onRequestPermissionsResult can dismiss the tips once
                // the system answers.
                permissionsDescriptionDialogFragment =
                    PermissionsDescriptionDialogFragment.showInParent(
                        this@AgentCommunityInputDialog,
                        title,
                        detail,
                        tag
                    )
            }

            // Records the requested permissions per request code, so capturePhotoImage or
            // openImageAlbum re-checks the same set after a grant.
            override fun requestPermission(requestCode: Int, desc: String, vararg permission: String) {
                if (requestCode == OPEN_IMAGE_ALBUM) {
                    openImageAlbumParams = permission
                } else if (requestCode == CAPTURE_PHOTO_IMAGE) {
                    cameraParams = permission
                }
                // The dialog itself is the permission host, so results return through its
                // onRequestPermissionsResult.
                val request = PermissionRequest.Builder(this@AgentCommunityInputDialog, requestCode, *permission)
                    .setRationale(desc)
                    .build()
                EasyPermissions.requestPermissions(request)
            }
        }
        binding.inputView.setHint(viewModel.hint)
    }

    /**
     * Anchors a full-width, content-high sheet to the bottom with a transparent background and 0.6
     * dimming, and asks for the keyboard to show when the window opens.
     */
    private fun initWindow(dialog: Dialog) {
        val window = dialog.window ?: return
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(Gravity.BOTTOM)
        window.attributes?.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setDimAmount(0.6f)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    /**
     * 上传接口
     *
     * @param uri
     */
    private fun uploadImg(uri: Uri) {
        // A Uri that yields no file path stops the upload before any state changes, so an earlier
        // URL is kept.
        val filePath: String? = ImagePathUtil.getPathFromUri(AMApplication.getInstance(), uri)

        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToastAsync("找不到原图片")
            return
        }
        // The URL is cleared and the sequence number raised before the upload starts, so a send
        // made meanwhile carries no stale image.
        currentUploadUrl = null
        val seq = ++uploadSeq

        val outputStream =
            ImagePathUtil.getStreamSize(AMApplication.getInstance().contentResolver, uri)

        // The local preview appears right away, before the upload finishes.
        binding.inputView.loadImage(uri.toString())

        UploadHelper.compressAndUploadCommunityImage(
            outputStream,
            uri,
            object : UploadHelper.UploadCallback {

                override fun onSuccess(url: String, id: Long) {
                    // Upload 1 starts and then upload 2 starts, leaving uploadSeq at 2; when
                    // upload 1 succeeds its seq is 1, which is not 2, so its URL is dropped.
                    if (seq != uploadSeq) return
                    currentUploadUrl = url
                    binding.inputView.showSendReady()
                    Logger2.log(TAG, "图片上传成功$url")
                }

                override fun onFailure(error: String, code: Int) {
                    if (error.isNotEmpty()) {
                        ToastUtils.showToastAsync(error)
                    }
                    // After a failure currentUploadUrl stays null; the view's error state lets the
                    // user trigger reUploadImage with the same uri.
                    binding.inputView.showUploadError()
                    Logger2.log(TAG, "图片上传失败$error")
                    // On code 401 the login token is refreshed, but the upload is not retried
                    // here.
                    if (code == 401) {
                        LoginUtils.refreshToken(null)
                    }
                }
            },
            viewModel.agentId
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no host activity the default dialog is returned and binding, viewModel and
        // launchers are left unset.
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity, R.style.BottomDialog)
        binding = AgentCommunityInputBinding.inflate(layoutInflater)
        // The view model is scoped to the activity, so the host sees the same instance and its
        // inputContent.
        viewModel = ViewModelProvider(activity)[AgentCommunityShareViewModel::class.java]
        dialog.apply {
            setContentView(binding.root)
            initWindow(this)
        }
        // The launchers are registered before initView, which hands openImageAlbum to the file
        // panel.
        initLauncher()
        initView()
        return dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private var cameraParams: Array<out String> = arrayOf()

    private var openImageAlbumParams: Array<out String> = arrayOf()

    /**
     * EasyPermissions calls this after every permission for CAPTURE_PHOTO_IMAGE is granted; it
     * re-checks them and then starts the capture, storing its target in uri.
     */
    @AfterPermissionGranted(CAPTURE_PHOTO_IMAGE)
    fun capturePhotoImage() {
        if (activity == null) {
            return
        }
        if (EasyPermissions.hasPermissions(
                requireActivity(),
                *cameraParams
            )
        ) {
            uri = CameraUtil.startCapture(activity, takePhoto)
        }
    }

    /**
     * Runs after the album permissions are granted and opens the picker through the same launcher
     * the panel uses.
     */
    @AfterPermissionGranted(OPEN_IMAGE_ALBUM)
    fun openImageAlbum() {
        if (activity == null) {
            return
        }
        if (EasyPermissions.hasPermissions(
                requireActivity(),
                *openImageAlbumParams
            )
        ) {
            CameraUtil.openPhotoAlbum(openImageAlbum)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {}
    /**
     * A settings dialog is offered only when some permission is permanently denied; an ordinary
     * denial does nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        when (requestCode) {
            CAPTURE_PHOTO_IMAGE -> {
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    CustomDialog(
                        activity
                    )
                        .build()
                        .reset()
                        .setTitle("相机权限未开启")
                        .setMessage("请授权相册权限，以便上传图片")
                        .setNegativeButton("取消", R.color.phone_code_resend, null)
                        .setPositiveButton(
                            "去打开", R.color.phone_code_resend
                        ) { ActionSheet(activity).openAppSettings() }
                        .show()
                }
            }

            OPEN_IMAGE_ALBUM -> {
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    CustomDialog(
                        activity
                    )
                        .build()
                        .reset()
                        .setTitle("相册权限未开启")
                        .setMessage("请授权相册权限，以便上传图片")
                        .setNegativeButton("取消", R.color.phone_code_resend, null)
                        .setPositiveButton(
                            "去打开", R.color.phone_code_resend
                        ) { ActionSheet(activity).openAppSettings() }
                        .show()
                }
            }

            else -> {}
        }
    }

    // 关闭权限说明浮层，并将结果交给 EasyPermissions 处理
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The tips overlay is dismissed and its reference cleared before EasyPermissions
        // dispatches the result, which may launch the camera or album.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsDescriptionDialogFragment?.dismiss()
        permissionsDescriptionDialogFragment = null
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
