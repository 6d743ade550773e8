/*
 * Lets the user review a reference image, replace it from the photo album or crop it, and pick one
 * reference style from a horizontal list before returning both to the caller. Every incoming
 * image, whether from the launching intent, the album or the cropper, passes through
 * handleSelectedImage, which rejects GIFs and small images, sends images wider than 2:1 either way
 * to the cropper, and then refreshes the preview. imageUri is the shared state: the preview, the
 * crop button and the confirm result all read it. onCreate registers both result launchers before
 * it handles the intent, because that handling can already open the cropper.
 */
package com.torrator.qingyan.home.intelligentagent

import pub.devrel.easypermissions.AfterPermissionGranted
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.agent.AIImageData
import com.torrator.qingyan.bean.agent.ReferenceImageData
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import com.torrator.qingyan.core.widget.ucrop.UCrop
import com.torrator.qingyan.core.widget.ucrop.UcropRatioTypeDataSource
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.getAIImageData
import app.util.ActionSheet
import app.util.Analytics
import app.util.CameraUtil
import app.util.ImageUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
import app.home.ImagePathUtil
import app.binding.ReferenceImageSelectBinding
import app.reference.ReferenceAdapter
import logging.Logger2
import app.dialog.CustomDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.decor.SpacingItemDecoration
import java.io.File

class ReferenceImageActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
    }

    /**
     * Current image shown in the preview and returned on confirm; it is set to null whenever an
     * image is rejected.
     */
    lateinit var binding: ReferenceImageSelectBinding
    val adapter = ReferenceAdapter()
    /**
     * Assigned only in requestAlbumPermission. That is also the only place that makes request
     * 1000, so it is set before openImageAlbum can read it.
     */
    lateinit var albumPermissions: Array<String>
    var imageUri: Uri? = null
    /**
     * Label passed in by the caller, used to preselect the matching reference item once the list
     * loads.
     */
    var referenceLabel: String? = null

    /**
     * Kept so that the explanation dialog can be dismissed when the system permission result
     * arrives.
     */
    var permissionDialog: PermissionsDescriptionDialogFragment? = null

    lateinit var albumLauncher: ActivityResultLauncher<Intent>
    lateinit var cropLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReferenceImageSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupStatusBar()
        // Must run before handleIntentExtras, since handling the passed image may start the
        // cropper through cropLauncher.
        initLauncher()
        handleIntentExtras(intent)
        initView()
        initListener()
        loadReferenceImages()
    }

    fun setupStatusBar() {
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    fun initLauncher() {
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val data = it.data
                if (data?.data != null) {
                    imageUri = data.data
                    // Album picks are checked against the 512-pixel minimum. Crop results are not.
                    handleSelectedImage(data.data, checkMinSize = true)
                }
            }
        }
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                // result code 99 carries the cropped image
                99 -> {
                    it.data?.let { intent ->
                        imageUri = UCrop.getOutput(intent)
                        handleSelectedImage(imageUri)
                    }
                }
                else -> {
                    // Any other result, including a cancelled crop, rechecks the previous image
                    // with isCrop set. An image that is still out of ratio is then cleared instead
                    // of reopening the cropper in a loop.
                    handleSelectedImage(imageUri, true)
                }
            }
        }
    }

    fun handleIntentExtras(intent: Intent) {
        // With no image in the intent, the label is never read, and the preview stays in its
        // empty, disabled state.
        val currentUri = intent.getParcelableExtra("image_uri") as Uri?
        if (currentUri == null) {
            Logger2.d("ReferenceImageActivity", "currentUri is null")
            return
        }
        imageUri = currentUri
        referenceLabel = intent.getStringExtra("reference_image_label")
        handleSelectedImage(imageUri, checkMinSize = true)
    }

    fun initView() {
        // Spacing values are converted from dp to pixels with the system display metrics, not this
        // activity's resources.
        binding.rcvEffect.apply {
            layoutManager = LinearLayoutManager(this@ReferenceImageActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@ReferenceImageActivity.adapter
            addItemDecoration(
                SpacingItemDecoration(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                ))
        }
        // Syncs the buttons and preview with whatever imageUri handleIntentExtras left, which may
        // be null.
        updateImagePreview()
    }

    fun initListener() {
        binding.llCrop.throttleClick {
            gotoEditPage(imageUri)
        }
        binding.llReplace.throttleClick {
            requestAlbumPermission()
        }
        binding.tvCancel.throttleClick {
            Analytics.getInstance().trackClick("aidrawing", "reference_quit_click")
            finish()
        }
        binding.tvConfirm.throttleClick {
            Analytics.getInstance().trackClick("aidrawing", "reference_confirm_click")
            // Confirm is only enabled while imageUri is non-null. If no reference item is
            // selected, the key and label are returned as empty strings.
            val selectedItem = adapter.getSelectedItem()
            setResult(Activity.RESULT_OK,
                Intent()
                    .putExtra("image_uri", imageUri)
                    .putExtra("reference_image_key", selectedItem?.key ?: "")
                    .putExtra("reference_image_label", selectedItem?.label ?: ""))
            finish()
        }
    }

    fun loadReferenceImages() {
        getAIImageData().enqueue(object : AMRetrofitCallback<AIImageData>() {
            override fun success(data: AIImageData) {
                // Only references with category 1 are shown.
                val items = ArrayList<ReferenceImageData>()
                items.addAll(data.references.filter { it.category == 1 })
                if (items.isNotEmpty()) {
                    // Example: with items labelled A, B and C, a label of "B" selects B, while a
                    // missing, empty or unknown label selects A.
                    val targetItem = if (referenceLabel.isNullOrEmpty()) {
                        null
                    } else {
                        items.firstOrNull { it.label == referenceLabel }
                    }
                    (targetItem ?: items[0]).selected = true
                }
                // An empty filtered list is still passed on, so the list shows nothing and nothing
                // is selected.
                adapter.setItems(items)
            }

            override fun failed(errorCode: Int, errorMsg: String?) {
                // On failure the list is left as it was and only a log line is written.
                Logger2.d("ReferenceImageActivity", "getReferenceImageData failed. errorCode:$errorCode, errorMsg:$errorMsg")
            }
        })
    }

    /**
     * EasyPermissions calls this again once every permission in request 1000 is granted, so the
     * album opens right after the user allows access.
     */
    @AfterPermissionGranted(1000)
    fun openImageAlbum() {
        if (EasyPermissions.hasPermissions(this, *albumPermissions)) {
            CameraUtil.openPhotoAlbum(albumLauncher)
        }
    }

    fun requestAlbumPermission() {
        val permissionTitle: String
        val permissionMessage = "请授权相册权限，以便上传图片"
        val permissionTag: String
        // Android 13 and above use the single media-images permission. Older versions need both
        // read and write storage.
        if (CameraUtil.isAndroid13OrAbove()) {
            albumPermissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            permissionTitle = "相册权限使用说明"
            permissionTag = "tag_album_permission_info"
        } else {
            albumPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionTitle = "媒体权限使用说明"
            permissionTag = "tag_write_storage_permission_info"
        }

        if (EasyPermissions.hasPermissions(this, *albumPermissions)) {
            CameraUtil.openPhotoAlbum(albumLauncher)
        } else {
            // The explanation dialog appears only when none of these permissions has been denied
            // before. The system request is made in either case.
            if (!EasyPermissions.somePermissionDenied(this, *albumPermissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInManager(supportFragmentManager, permissionTitle, permissionMessage, permissionTag)
            }
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, 1000, *albumPermissions)
                    .setRationale(permissionMessage)
                    .build())
        }
    }

    fun openAppSettings(view: View) {
        ActionSheet(this).openAppSettings()
    }

    fun updateImagePreview() {
        if (imageUri == null) {
            binding.llCrop.apply {
                alpha = 0.4f
                isEnabled = false
            }
            binding.tvConfirm.apply {
                alpha = 0.4f
                isEnabled = false
            }
            binding.flError.visibility = View.VISIBLE
            binding.ivImage.visibility = View.GONE
            return
        }
        binding.llCrop.apply {
            alpha = 1f
            isEnabled = true
        }
        binding.tvConfirm.apply {
            alpha = 1f
            isEnabled = true
        }
        binding.flError.visibility = View.GONE
        binding.ivImage.visibility = View.VISIBLE
        Glide.with(this).load(imageUri).into(binding.ivImage)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Closes the explanation dialog before EasyPermissions dispatches to the granted or denied
        // callbacks.
        dismissCameraPermissionInfoDialog()
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // An ordinary denial does nothing. Only a permanent denial offers a dialog whose positive
        // button opens the app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            CustomDialog(this)
                .build()
                .reset()
                .setTitle("相册权限未开启")
                .setMessage("请授权相册权限，以便上传图片")
                .setNegativeButton("取消", R.color.phone_code_resend, null)
                .setPositiveButton("去打开", R.color.phone_code_resend) {
                    openAppSettings(it)
                }
                .show()
        }
    }

    fun dismissCameraPermissionInfoDialog() {
        permissionDialog?.dismiss()
        permissionDialog = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackPageEnter("aidrawing", "reference_exposure")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * isCrop marks an image that has just come back from the cropper. checkMinSize applies the
     * 512-pixel minimum on both sides.
     */
    fun handleSelectedImage(image: Uri?, isCrop: Boolean = false, checkMinSize: Boolean = false) {
        if (image == null) {
            ToastUtils.showToastOnMain(this, "请选择图片")
            return
        }
        val imagePath = ImagePathUtil.getPathFromUri(this, image)
        // GIFs are detected only by the file extension of the resolved path. A URI with no path
        // cannot be rejected here.
        if (!TextUtils.isEmpty(imagePath) && imagePath!!.endsWith(".gif", ignoreCase = true)) {
            imageUri = null
            ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式")
            updateImagePreview()
            return
        }

        val imgWidth: Int
        val imgHeight: Int
        if (imagePath == null) {
            // Without a file path, the size is read from imageWidth and imageHeight query
            // parameters on the URI, and defaults to 0 when they are absent.
            imgWidth = image.getQueryParameter("imageWidth")?.toInt() ?: 0
            imgHeight = image.getQueryParameter("imageHeight")?.toInt() ?: 0
        } else {
            val imgSizePair = ImageUtils.readImageSize(imagePath)
            imgWidth = imgSizePair.first
            imgHeight = imgSizePair.second
        }
        // Example: a 600x480 image fails because its height is below 512. The image is dropped and
        // the preview shows the error state.
        if (checkMinSize && (imgWidth < 512 || imgHeight < 512)) {
            imageUri = null
            ToastUtils.showToastResIdAsync(R.string.pic_too_small_tips)
            updateImagePreview()
            return
        }
        // Example: 1200x500 gives 2.4, which is above 2. A fresh pick goes to the cropper with a
        // toast, while a cropped result is discarded.
        if (imgWidth * 1f / imgHeight > 2.0f || imgHeight * 1f / imgWidth > 2.0f) {
            if (isCrop) {
                imageUri = null
                updateImagePreview()
                return
            } else {
                ToastUtils.showToastResIdAsync(R.string.pic_width_height_ratio_illegal)
                // imageUri is left unchanged here, so the crop result handler can fall back to it
                // if the crop is cancelled.
                gotoEditPage(image)
                return
            }
        }
        imageUri = image
        updateImagePreview()
    }

    fun gotoEditPage(imageUri: Uri?) {
        // Also called from the crop button, which is enabled only while imageUri is set.
        imageUri ?: return
        val imagePath = ImagePathUtil.getPathFromUri(this, imageUri)
        val type = ImageUtils.classifyImage(imagePath)
        try {
            // The cropped output goes to a Pictures folder under the app's external files
            // directory. mkdir creates only that one level.
            val outDir = File(getExternalFilesDir(null), "Pictures")
            if (!outDir.exists()) {
                outDir.mkdir()
            }
            // A millisecond timestamp in the file name gives each crop its own output file.
            val destinationUrl = File(outDir, System.currentTimeMillis().toString() + "_zhipu.jpg")
            val destinationUri = Uri.fromFile(destinationUrl)
            val options = UCrop.Options().apply {
                setHideBottomControls(true) // 隐藏比例调整工具
                setCircleDimmedLayer(false) // 圆形变成四边形
                setShowCropGrid(false) // 灰色九宫格
                setCropFrameColor(Color.TRANSPARENT) // 裁剪框颜色
                setStatusBarColor(resources.getColor(R.color.qingying_black)) // 状态栏颜色
            }
            val imgSizePair = ImageUtils.readImageSize(imagePath)
            val imgWidth = imgSizePair.first
            val imgHeight = imgSizePair.second
            // The starting crop ratio comes from the image type and its original size.
            val targetCircleXY = UcropRatioTypeDataSource.aspectRatioXY(type!!, imgWidth!!, imgHeight!!)
            val isOriginUnUsed = UcropRatioTypeDataSource.isSupportOriginUnUsed(type)
            Logger2.d(
                "ReferenceImageActivity",
                ",origin input path:${imageUri.path}, output path:${destinationUri.path}")

            val uCrop = UCrop.of(imageUri, destinationUri)
                .withOptions(options)
                .withAspectRatioType(type)
                .withUCropwithOriginImageWidthAndHeight(imgWidth, imgHeight)
                .withIsSupportOriginUnUsed(isOriginUnUsed)
                .withFrom("upload")
                .withAspectRatio(targetCircleXY.first.toFloat(), targetCircleXY.second.toFloat())

            uCrop.start(cropLauncher, this)
        } catch (e: Exception) {
            Logger2.e("ReferenceImageActivity", " failed to gotoEditPage.", e)
            ToastUtils.showToastAsync("图片加载失败")
        }
    }
}
