/*
 * A row of attachment entries for photo album, camera, local file, WeChat file and cloud knowledge
 * base. Each entry has a throttled click handler that logs an Analytics "chat" click with ct
 * "box_tools", a label and assistantId. It then either launches an intent through a launcher the
 * host supplies or calls into FileOperateDependency. The host sets openImageAlbum,
 * uploadFileActivityResultLauncher and dependency. The calls made through ?. are skipped while
 * these are null. Permission requests are delegated to the host with request codes 1000 for the
 * album and 1001 for the camera, so the host receives the results.
 */
package com.torrator.qingyan.home.component

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import fileoperate.FileOperateDependency
import androidx.activity.result.ActivityResultLauncher
import app.binding.ViewFileOperateLayoutBinding
import logging.Logger2
import pub.devrel.easypermissions.EasyPermissions
import app.util.ActivityChecker
import app.util.Analytics
import app.util.CameraUtil
import app.util.throttleClick
class FileOperateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated with this view as its parent, so its entries become children of this
     * LinearLayout.
     */
    private val binding: ViewFileOperateLayoutBinding
    var openImageAlbum: ActivityResultLauncher<Intent>? = null
    var uploadFileActivityResultLauncher: ActivityResultLauncher<Intent>? = null
    var dependency: FileOperateDependency? = null
    /**
     * Sent as the "asid" analytics parameter; null is sent as an empty string.
     */
    var assistantId: String? = ""//打点用

    init {
        binding = ViewFileOperateLayoutBinding.inflate(LayoutInflater.from(context), this)
        // 添加照片
        binding.albumLayout.throttleClick {
            openAlbum()
        }

        // 打开相机
        binding.photoLayout.throttleClick {
            openCamera()
        }

        // 上传文件
        binding.fileLayout.throttleClick {
            // The file, WeChat file and cloud entries act only when
            // dependency?.checkCanSelectFile() is exactly true, so a null dependency makes them do
            // nothing.
            if (dependency?.checkCanSelectFile() == true) {
                openLocalFile()
            }
        }
        // The analytics click is logged before the selection check, whereas the local file and
        // cloud entries log only after the check passes.
        binding.fileWxLayout.throttleClick {
            // 打点
            Analytics.getInstance()
                .trackClickWithParams("chat", hashMapOf(
                    "ct" to "box_tools",
                    "ctvl" to "微信文件",
                    "asid" to (assistantId ?: ""),
                ))
            if (dependency?.checkCanSelectFile() == true) {
                dependency?.goWxSelectFile()
            }
        }
        // 云知识库
        binding.cloudKnowledgeLayout.throttleClick {
            if (dependency?.checkCanSelectFile() == true) {
                openCloudKnowledge()
            }
        }
    }

    private fun openAlbum() {
        // 打点
        Analytics.getInstance()
            .trackClickWithParams("chat", hashMapOf(
                "ct" to "box_tools",
                "ctvl" to "照片",
                "asid" to (assistantId ?: ""),
            ))
        // If the context does not resolve to an activity, the method returns after the analytics
        // call, without checking permissions.
        val activity = ActivityChecker.findActivity(context)
            ?: return
        val permissions: Array<String>
        val tagInfo: String
        // On Android 13 and above, only READ_MEDIA_IMAGES is needed; earlier versions need both
        // storage permissions. tagInfo selects the matching tip tag.
        if (CameraUtil.isAndroid13OrAbove()) {
            permissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            tagInfo = "tag_album_permission_info"
        } else {
            permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            tagInfo = "tag_write_storage_permission_info"
        }
        // Every permission in the array must already be granted for the album to open directly.
        if (EasyPermissions.hasPermissions(activity, *permissions)) {
            CameraUtil.openPhotoAlbum(openImageAlbum)
        } else {
            // Unlike openCamera, the album tips are shown without first checking whether the
            // permission was permanently denied.
            dependency?.showRequestPermissionTips(
                "相册权限使用说明", "请授权相册权限，以便上传图片",
                tagInfo
            )
            dependency?.requestPermission(
                1000,
                "应用需要相册权限，请授权相册权限，以便上传图片", *permissions
            )
        }
    }

    private fun openLocalFile() {
        // 打点
        Analytics.getInstance()
            .trackClickWithParams("chat", hashMapOf(
                "ct" to "box_tools",
                "ctvl" to "本地文件",
                "asid" to (assistantId ?: ""),
            ))
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val mimeTypes = arrayOf(
            "application/pdf",
            "text/plain",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx 格式
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx 格式
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" // .xlsx 格式
        )
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // Launching an intent that no app can handle throws ActivityNotFoundException, so the
        // launch is guarded and the failure is only logged.
        if (intent.resolveActivity(context.packageManager) != null) {
            uploadFileActivityResultLauncher?.launch(intent)
        } else {
            Logger2.error("FileOperateLayout llFile failed to launch activity")
        }
    }

    /**
     * The dialog is shown before the analytics click is logged.
     */
    private fun openCloudKnowledge() {
        dependency?.showCloudKnowledgeDialog()
        // 打点
        Analytics.getInstance()
            .trackClickWithParams("chat", hashMapOf(
                "ct" to "box_tools",
                "ctvl" to "云知识库",
                "asid" to (assistantId ?: ""),
            ))
    }

    /**
     * Public so that the host can start the camera flow directly as well as through the photo
     * entry.
     */
    fun openCamera() {
        // 打点
        Analytics.getInstance()
            .trackClickWithParams("chat", hashMapOf(
                "ct" to "box_tools",
                "ctvl" to "相机",
                "asid" to (assistantId ?: ""),
            ))
        val activity = ActivityChecker.findActivity(context)
            ?: return
        // The tips are shown only when EasyPermissions.permissionPermanentlyDenied returns false. The request with code 1001
        // is made either way.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            //使用接口回调就这这些打开，也可以使用ActivityResult
            dependency?.realTakePhoto()
        } else {
            // 向用户解释为什么需要这个权限
            if (!EasyPermissions.permissionPermanentlyDenied(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                dependency?.showRequestPermissionTips(
                    "相机权限使用说明", "请授权相机权限，以便拍照上传",
                    "tag_camera_permission_info"
                )
            }
            // 申请权限
            dependency?.requestPermission(
                1001,
                "应用需要相机权限，请授权相机权限，以便拍照上传",
                Manifest.permission.CAMERA
            )
        }
    }


    /**
     * Applies one colour to all five entry labels; the icons are coloured separately through
     * setIconTint.
     */
    fun setItemTextColor(textColor: Int) {
        binding.takePhotoText.setTextColor(textColor)
        binding.phoneAlbumText.setTextColor(textColor)
        binding.fileUploadText.setTextColor(textColor)
        binding.fileWxUploadText.setTextColor(textColor)
        binding.cloudKnowledgeText.setTextColor(textColor)
    }

    /**
     * Tints all five entry icons with a colour filter, leaving the labels unchanged.
     */
    fun setIconTint(tintColor: Int) {
        binding.takePhotoIcon.setColorFilter(tintColor)
        binding.phoneAlbumIcon.setColorFilter(tintColor)
        binding.fileUploadIcon.setColorFilter(tintColor)
        binding.fileWxUploadIcon.setColorFilter(tintColor)
        binding.cloudKnowledgeIcon.setColorFilter(tintColor)
    }

    fun updateVisibility() {
    }

    fun onHide() {
    }

    fun onRelease() {
    }

    fun onShow() {
    }

    fun onReset() {
    }

    /**
     * Hides only the local file entry; the WeChat file and cloud entries stay visible.
     */
    fun hideFileEntry() {
        binding.fileLayout.visibility = View.GONE
        updateVisibility()
    }

    fun showFileEntry() {
        binding.fileLayout.visibility = View.VISIBLE
        updateVisibility()
    }

    companion object
}
