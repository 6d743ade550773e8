/*
 * Hosts an image smudge editor where the user paints a mask over a picture and submits it for AI
 * erasing. The erase itself is not run here: the activity returns a JSON description of it to its
 * caller. onCreate sets up the binding, view model, EventBus and launchers, then reads intent
 * extras before building views and listeners, since both depend on imageUrl and fromAIImage. With
 * no image in the intent, the empty panel asks for album permission and opens the album;
 * checkAndProceed validates the pick and may route it through the crop screen, with selectedUri
 * holding the current choice. Pressing start uploads the mask, plus a picked image when no
 * imageUrl was given, in a background coroutine, then sets KEY_RESULT and finishes on the main
 * thread.
 */
package com.torrator.qingyan.aiimage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import aiedit.AIEditViewModel
import listeners.ProgressListener
import listeners.StateChangeListener
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.UploadResponseData
import com.torrator.qingyan.bean.aiimage.AIClearInfo
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import com.torrator.qingyan.core.widget.ucrop.UCrop
import com.torrator.qingyan.core.widget.ucrop.UcropRatioTypeDataSource
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import com.torrator.qingyan.pay.ActivateMemberActivity
import app.home.ImagePathUtil
import app.home.NetworkUtils
import app.binding.AiEditBinding
import app.dialog.CustomDialog
import app.dialog.LoadingDialogManager
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger2
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.util.ActionSheet
import app.util.Analytics
import app.util.AppConfig
import app.util.AppContext
import app.util.CameraUtil
import app.util.isAnimatedWebP
import app.util.saveBitmapToFile
import app.util.ImageRatioHelper
import app.util.ImageUtils
import app.util.JsonUtils
import app.util.MultimediaUploader
import app.util.OpenVideoEvent
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
import app.util.setVisible
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException

/**
 * AI涂抹编辑页面Activity
 *
 * 功能包括：
 * 1. 图片涂抹编辑
 * 2. 画笔/橡皮擦模式切换
 * 3. 画笔大小调整
 * 4. AI消除功能
 * 5. 图片上传和处理
 */
class AIEditActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    // -------------------------- 核心属性 --------------------------
    private lateinit var binding: AiEditBinding
    /**
     * Created in onCreate before readIntentExtras runs, because that method forwards fromAIImage
     * to it; its clear events start the same flow as the start button.
     */
    private lateinit var viewModel: AIEditViewModel

    // 消除次数
    private var overCount = 0

    // -------------------------- 业务属性 --------------------------
    private var imageUrl: String? = null                    // 图片URL/路径
    /**
     * Forwarded to the view model, and when true it hides aiDrawLabel.
     */
    private var fromAIImage = false                        // 是否从AI图片生成过来
    /**
     * Assigned only inside requestAlbumPermission; openImageAlbum reads it, so it depends on that
     * method having run first.
     */
    private lateinit var openImageAlbumParams: Array<String>
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>    // 相册选择启动器
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>     // 图片裁剪启动器
    /**
     * The image currently accepted or awaiting crop. It is reset to null whenever a pick fails
     * validation, and it is uploaded only when imageUrl is null.
     */
    private var selectedUri: Uri? = null                    // 选中的图片Uri
    private var disposable: Disposable? = null              // 响应式订阅
    /**
     * The explanation dialog shown next to the system permission prompt; it is dismissed as soon
     * as the permission result arrives.
     */
    private var cameraPermissionDialog: PermissionsDescriptionDialogFragment? = null

    /**
     * 处理相册选择结果
     *
     * @param result 相册Intent返回结果
     */
    private fun onAlbumResult(result: ActivityResult) {
        // Only a successful pick that carries data reaches validation; a cancelled album leaves
        // the current image untouched.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            if (null != result.data!!.data) {
                selectedUri = result.data!!.data
                // isAlbum = true turns on the 500 px minimum-side check, which later crop output
                // skips.
                checkAndProceed(result.data!!.data, isAlbum = true)
            }
        }
    }

    /**
     * 处理裁剪结果
     *
     * @param result 裁剪Intent返回结果
     */
    private fun onCropResult(result: ActivityResult) {
        // 99 为裁剪成功返回的结果码
        if (result.resultCode == 99) {
            if (result.data != null) {
                // The cropped file's Uri replaces the album pick and is validated again without
                // the size check.
                selectedUri = UCrop.getOutput(result.data!!)
                checkAndProceed(selectedUri)
            }
        } else {
            // If the crop did not finish with code 99, the earlier album Uri is checked again with
            // isCrop set. An image still beyond 2:1 is then dropped instead of being sent back to
            // the crop screen, which would otherwise loop.
            checkAndProceed(selectedUri, isCrop = true)
        }
    }

    // -------------------------- UI初始化方法 --------------------------

    /**
     * 设置状态栏样式
     */
    private fun setupStatusBar() {
        // Light status bar icons are turned off to match the black bar colour set next.
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    /**
     * 设置空状态视图
     * 包括渐变背景和可见性控制
     */
    private fun setupEmptyState() {
        // 创建渐变背景
        val shapeDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                resources.getColor(R.color.ai_edit_empty_bg_gradient1),
                resources.getColor(R.color.ai_edit_empty_bg_gradient2)
            )
        )

        // Converts 20 dp to pixels with the system display metrics; for example, density 3 gives a
        // 60 px radius.
        shapeDrawable.cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
        )

        binding.flEmpty.background = shapeDrawable
        // The empty panel and mask show only when no imageUrl was passed in; otherwise the editor
        // shows.
        binding.flEmpty.setVisible(imageUrl.isNullOrEmpty())
        binding.editContainer.setVisible(!imageUrl.isNullOrEmpty())
        binding.viewMask.setVisible(imageUrl.isNullOrEmpty())
    }

    // -------------------------- 初始化方法 --------------------------

    /**
     * 从Intent中获取参数
     */
    private fun readIntentExtras() {
        imageUrl = intent.getStringExtra(KEY_IMAGE_URI)
        fromAIImage = intent.getBooleanExtra(KEY_FROM_AI_IMAGE, false)
        // The view model receives the flag here, before any view is initialised.
        viewModel.setFromAIImage(fromAIImage)

        Logger2.info(TAG, "load image url: $imageUrl, fromAIImage: $fromAIImage")
    }

    /**
     * 初始化ActivityResultLauncher
     * 包括相册选择和裁剪结果处理
     */
    fun initLauncher() {
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onAlbumResult(result)
        }

        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onCropResult(result)
        }
    }

    /**
     * 初始化视图
     * 包括按钮状态和AI标签显示
     */
    fun initView() {
        setupEmptyState()

        // The AI label is shown only when the image did not come from AI generation.
        binding.aiDrawLabel.setVisible(!fromAIImage)
        // 显示编辑视图
        binding.editContainer.loadImage(imageUrl)
        // 更新按钮状态
        binding.llRedo.alpha = 0.5f
        // Redo starts disabled at half alpha until the state listener reports strokes. Its enabled
        // flag also serves as the "has doodling" test before an erase starts.
        binding.llRedo.isEnabled = false
        // The label depends on aiClearStatus; fetchClearTimes may later replace it with the
        // remaining count.
        if (AppConfig.getInstance().aiClearStatus != 2) {
            binding.tvStartClear.text = getString(R.string.upgrade_vip_start_clear)
        } else {
            binding.tvStartClear.text = getString(R.string.start_clear)
        }
    }

    /**
     * 初始化数据
     * 包括消除次数查询
     */
    fun initData() {
        // 查询消除次数
        if (AppConfig.getInstance().aiClearStatus != 2) {
            // The remaining-count query runs only when aiClearStatus is not 2.
            fetchClearTimes()
        }
    }

    /**
     * 初始化事件监听器
     * 包括按钮点击、状态变化和滑块变化监听
     */
    fun initListener() {
        binding.ivClose.throttleClick {
            Analytics.getInstance().trackClick("aidrawing", "edit_close_click")
            finish()
        }

        binding.llRedo.throttleClick {
            // Removes every stroke; the state listener then disables redo again.
            binding.editContainer.clearGraffiti()
        }

        binding.ivPaint.throttleClick {
            selectPaintMode(true)
        }

        binding.ivEraser.throttleClick {
            selectPaintMode(false)
        }

        // 设置状态变化监听器
        binding.editContainer.setStateChangeListener(object : StateChangeListener {
            // Keeps llRedo's alpha and enabled state in step with whether any strokes exist.
            override fun onStateChanged(hasAnyGraffiti: Boolean) {
                if (hasAnyGraffiti) {
                    binding.llRedo.alpha = 1f
                    binding.llRedo.isEnabled = true
                } else {
                    binding.llRedo.alpha = 0.5f
                    binding.llRedo.isEnabled = false
                }
            }
        })

        // 设置滑块变化监听器
        binding.slider.listener = object : ProgressListener {
            override fun onProgressChanged(progress: Int) {
                // Slider progress is passed straight to the brush size.
                binding.editContainer.setBrushSize(progress)
            }

            override fun onDraggingChanged(isDragging: Boolean) {
                if (!isDragging) {
                    // Runs resetGraffiti on the editor only when the slider is released, not on
                    // every progress step.
                    binding.editContainer.resetGraffiti()
                }
            }
        }

        binding.tvStartClear.throttleClick {
            // With aiClearStatus other than 2 and overCount at 0 (also its value until
            // fetchClearTimes succeeds), the tap opens the membership page instead. The pay source
            // tag sent with it is the one onVipEvent later matches.
            if (AppConfig.getInstance().aiClearStatus != 2 && overCount == 0) {
                val intent = Intent(this, ActivateMemberActivity::class.java)
                intent.putExtra("from", "aiEdit")
                intent.putExtra("param_pay_source", "vip_app_image_big_picture")
                startActivity(intent)
            } else {
                Analytics.getInstance().trackClick("aidrawing", "edit_eliminate_click")
                // Redo being enabled stands in for "at least one stroke exists"; without strokes
                // only a toast appears.
                if (binding.llRedo.isEnabled) {
                    startClearFlow()
                } else {
                    ToastUtils.showToastResIdAsync(R.string.ai_clear_no_doodling_input_tips)
                }
            }
        }
        // Tapping the empty panel starts the permission check that leads to the album.
        binding.flEmpty.throttleClick { requestAlbumPermission() }
    }

    /**
     * 请求相册权限
     * 根据Android版本决定权限列表
     */
    private fun requestAlbumPermission() {
        var permissionInfoTitle: String
        var permissionInfoTag: String
        // On Android 13 and above only READ_MEDIA_IMAGES is requested; older versions request both
        // external storage permissions.
        if (CameraUtil.isAndroid13OrAbove()) {
            permissionInfoTitle = "相册权限使用说明"
            openImageAlbumParams = arrayOf<String>(Manifest.permission.READ_MEDIA_IMAGES)
            permissionInfoTag = "tag_album_permission_info"
        } else {
            permissionInfoTitle = "媒体权限使用说明"
            openImageAlbumParams = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            permissionInfoTag = "tag_write_storage_permission_info"
        }
        if (EasyPermissions.hasPermissions(
                this@AIEditActivity,
                *openImageAlbumParams
            )
        ) {
            CameraUtil.openPhotoAlbum(albumLauncher)
        } else {
            // The explanation dialog is shown only when EasyPermissions reports no earlier denial
            // of these permissions.
            if (!EasyPermissions.somePermissionDenied(this@AIEditActivity, *openImageAlbumParams)) {
                cameraPermissionDialog =
                    PermissionsDescriptionDialogFragment.showInManager(
                        supportFragmentManager,
                        permissionInfoTitle,
                        "请授权相册权限，以便上传图片",
                        permissionInfoTag
                    )
            }

            // Request code 100 matches @AfterPermissionGranted(100) on openImageAlbum, so a grant
            // reopens the album automatically.
            val request: PermissionRequest =
                PermissionRequest.Builder(this@AIEditActivity, 100, *openImageAlbumParams)
                    .setRationale("请授权相册权限，以便上传图片")
                    .build()
            EasyPermissions.requestPermissions(request)
        }
    }

    // -------------------------- 图片选择和裁剪方法 --------------------------

    /**
     * 检查并处理图片Uri
     *
     * @param uri     图片Uri
     * @param isCrop  是否裁剪
     * @param isAlbum 是否相册选择
     */
    private fun checkAndProceed(
        uri: Uri?,
        isCrop: Boolean = false,
        isAlbum: Boolean = false
    ) {
        // A missing Uri shows a toast and leaves selectedUri unchanged.
        if (uri == null) {
            ToastUtils.showToastOnMain(this, "请选择图片")
            return
        }
        // The extension test runs only when a path resolves. ".gif" is matched ignoring case,
        // while ".tiff" is matched only in lower case.
        val path = ImagePathUtil.getPathFromUri(this, uri)
        if (!TextUtils.isEmpty(path)) {
            if (path!!.endsWith(".gif", ignoreCase = true) || path.endsWith(".tiff")) {
                selectedUri = null
                ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式")
                return
            }
        }
        // Animated WebP is rejected by inspecting the content, since its extension does not reveal
        // animation.
        if (isAnimatedWebP(this, uri)) {
            selectedUri = null
            ToastUtils.showToastOnMain(this, "不支持该格式文件，请尝试其他格式")
            return
        }
        val size = ImageUtils.readImageSize(path)
        val width = size.first
        val height = size.second

        // The 500 px minimum applies to album picks only; crop output skips this check.
        if (isAlbum) {
            if (width < 500) {
                selectedUri = null
                ToastUtils.showToastResIdAsync(R.string.pic_too_small_tips)
                updateEditVisibility()
                return
            }
            if (height < 500) {
                selectedUri = null
                ToastUtils.showToastResIdAsync(R.string.pic_too_small_tips)
                updateEditVisibility()
                return
            }
        }
        val ratio = width * 1.0f
        // The image is legal when neither side exceeds twice the other. For example, 1000x2000
        // gives 2.0 and passes, while 1000x2001 gives 2.001 and fails.
        val isLegal = !(ratio / height > 2f) && !(height * 1.0f / width > 2f)
        if (isLegal) {
            selectedUri = uri
            updateEditVisibility()
        } else if (isCrop) {
            selectedUri = null
            updateEditVisibility()
        } else {
            // An out-of-ratio album pick goes to cropping. selectedUri still holds it, so an
            // abandoned crop can be checked again in onCropResult.
            ToastUtils.showToastResIdAsync(R.string.pic_width_height_ratio_illegal)
            gotoEditPage(uri)
        }
    }

    /**
     * 更新编辑视图可见性
     */
    private fun updateEditVisibility() {
        // Copied to a local so the null check smart-casts.
        val uri = selectedUri
        if (uri != null) {
            binding.flEmpty.visibility = View.GONE
            binding.editContainer.visibility = View.VISIBLE
            // The editor is given the Uri in string form, the same loadImage call that initView
            // uses with imageUrl.
            binding.editContainer.loadImage(uri.toString())
            binding.viewMask.visibility = View.GONE
        } else {
            binding.flEmpty.visibility = View.VISIBLE
            binding.editContainer.visibility = View.GONE
            binding.viewMask.visibility = View.VISIBLE
        }
    }

    /**
     * 跳转到裁剪页面
     *
     * @param uri 图片Uri
     */
    fun gotoEditPage(uri: Uri?) {
        if (uri == null) {
            return
        }
        val path = ImagePathUtil.getPathFromUri(this, uri)
        // The ratio level from getRatioLevel drives both UCrop's aspect ratio type and the x:y
        // ratio computed below.
        val level = ImageRatioHelper.getRatioLevel(path, 500)
        try {
            // Crop output goes to a Pictures folder under the external cache, named by the current
            // time in milliseconds.
            val dir = File(externalCacheDir, "Pictures")
            if (!dir.exists()) {
                dir.mkdir()
            }
            val destination = File(
                dir,
                System.currentTimeMillis().toString() + "_zhipu" + ".jpg"
            )
            val destinationUri = Uri.fromFile(destination)
            val options = UCrop.Options()
            options.setHideBottomControls(true)
            options.setCircleDimmedLayer(false)
            options.setShowCropGrid(false)
            options.setCropFrameColor(0)
            options.setStatusBarColor(this.resources.getColor(R.color.qingying_black))

            val size = ImageUtils.readImageSize(path)
            val width = size.first
            val height = size.second
            // aspectRatioXY turns the level and source size into the x and y values used for the
            // crop frame.
            val ratioTypeInfo = UcropRatioTypeDataSource
                .aspectRatioXY(level, width, height)
            val x = ratioTypeInfo.first.toFloat()
            val y = ratioTypeInfo.second.toFloat()
            // True when the source is beyond 2:1 in either direction; it is passed to
            // withIsSupportOriginUnUsed.
            val result: Boolean = width * 1.0f / height > 2 || height * 1.0f / width > 2
            Logger2.warn(
                TAG,
                ",origin input path:" + uri.path + ", output path:" + destinationUri.path
            )
            // Started through cropLauncher, so the outcome arrives in onCropResult.
            UCrop.of(uri, destinationUri)
                .withOptions(options)
                .withAspectRatioType(level)
                .withUCropwithOriginImageWidthAndHeight(width, height)
                .withIsSupportOriginUnUsed(result)
                .withFrom("upload")
                .withAspectRatio(x, y)
                .start(cropLauncher, this)
        } catch (e: Exception) {
            // Any failure while preparing the crop is logged and shown as a toast, and no crop
            // screen opens.
            Logger2.error(TAG, " failed to gotoEditPage.", e)
            ToastUtils.showToastAsync("图片加载失败")
        }
    }

    private fun openAppSettings(view: View) {
        // Opens this app's system settings page through ActionSheet, where a permanently denied
        // permission can be granted.
        val actionSheet = ActionSheet(this)
        actionSheet.openAppSettings()
    }

    // -------------------------- 核心业务流程 --------------------------

    /**
     * 开始消除流程
     * 检查网络状态后执行消除操作
     */
    private fun startClearFlow() {
        val isNetworkConnected =
            NetworkUtils.isNetworkConnected(AppContext.getInstance().context)
        // The connectivity check runs before the loading dialog, so an offline tap only shows a
        // toast.
        if (!isNetworkConnected) {
            ToastUtils.showToastAsync("网络错误，请检查网络设置")
            return
        }
        // Launched on the IO dispatcher in lifecycleScope; clearRequest finishes inside this
        // coroutine before it ends.
        lifecycleScope.launch(Dispatchers.IO) {
            runBlocking {
                clearRequest()
            }
        }
    }

    private suspend fun clearRequest() {
        // The loading dialog shows before uploading and is dismissed in finally whatever the
        // outcome; saveResult also dismisses it on success.
        LoadingDialogManager.getInstance().show(fragmentManager, "处理中...")
        try {
            val timeoutMillis: Long = 10000L
            // The whole upload chain is capped at 10,000 ms. On timeout the activity stays open
            // with no result, so the user can try again.
            withTimeout(timeoutMillis) {
                uploadAndBuildResult()
            }
        } catch (te: TimeoutCancellationException) {
            ToastUtils.showToastAsync("智启正在忙碌中，请稍后再试")
            Logger2.error(TAG, "uploadFileAndConstructResult timeout error", te)
        } catch (e: Exception) {
            // Other exceptions are only logged; no result is set and the page stays open.
            Logger2.error(TAG, "unPredicate exception", e)
        } finally {
            LoadingDialogManager.getInstance().dismiss()
        }
    }

    /**
     * 上传涂抹图和原图并构建消除结果
     */
    private suspend fun uploadAndBuildResult() = coroutineScope {
        // The source image is uploaded only when no imageUrl was passed and a picked Uri exists.
        // It runs alongside the mask save.
        val deferredUpload = if (imageUrl == null && selectedUri != null)
            async { uploadImage() }
        else
            null
        // The mask bitmap is written to a file on IO before it is uploaded.
        val deferredSaveBitmap = async { saveReferenceBitmap() }
        val graffitiBitmapFile = deferredSaveBitmap.await()
        // Stays empty if the mask cannot be saved or uploaded; the result is still built and
        // returned with it.
        var maskImgUrl = ""
        var srcImgUrl: String? = imageUrl
        if (graffitiBitmapFile != null) {
            val maskResponse = async { uploadMaskFile(graffitiBitmapFile) }
            val maskJsonStr = maskResponse.await()
            // On success the body is read once as a string; an unsuccessful response is closed
            // instead.
            if (maskJsonStr.isSuccessful) {
                val responseBodyString = maskJsonStr.body?.string()
                if (!TextUtils.isEmpty(responseBodyString)) {
                    Logger2.info(TAG, responseBodyString)
                    val responseJsonObj = JsonUtils.fromJson<UploadResponseData?>(
                        responseBodyString,
                        UploadResponseData::class.java
                    )
                    // Only status 0 with a non-null result supplies file_url; any other reply
                    // keeps the default.
                    if (responseJsonObj != null && responseJsonObj!!.status == 0) {
                        if (responseJsonObj!!.result != null) {
                            maskImgUrl = responseJsonObj!!.result.file_url
                        }
                    }
                }
            } else {
                maskJsonStr.close()
            }
        }
        // Awaited after the mask is handled; this is null when no source upload was started.
        val srcResponse = deferredUpload?.await()
        if (srcResponse != null && srcResponse!!.isSuccessful) {
            val responseBodyString = srcResponse!!.body?.string()
            if (!TextUtils.isEmpty(responseBodyString)) {
                Logger2.info(TAG, responseBodyString)
                val responseJsonObj = JsonUtils.fromJson<UploadResponseData?>(
                    responseBodyString,
                    UploadResponseData::class.java
                )
                if (responseJsonObj != null && responseJsonObj!!.status == 0) {
                    if (responseJsonObj!!.result != null) {
                        srcImgUrl = responseJsonObj!!.result.file_url
                    }
                }
            }
        } else {
            srcResponse?.close()
        }
        // Switches to Main because saveResult touches views and finishes the activity.
        withContext(Dispatchers.Main) {
            saveResult(maskImgUrl, srcImgUrl)
        }
    }

    private fun saveResult(maskImgUrl: String, srcImgUrl: String?) {
        LoadingDialogManager.getInstance().dismiss()
        val intent = Intent()
            .putExtra(KEY_RESULT, buildEraseRequestJson(maskImgUrl, srcImgUrl))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 上传图片
     *
     * @return 上传响应
     */
    private suspend fun uploadImage(): Response? {
        // The `!!` relies on uploadAndBuildResult starting this only when selectedUri is non-null.
        val currentUri = selectedUri!!
        val imagePath = ImagePathUtil.getPathFromUri(this, currentUri)
        val imageFile = File(imagePath)
        // 2 * 1024 * 1024 = 2,097,152 bytes is the size handed to the compressing uploader.
        return MultimediaUploader.uploadCompressedImage(
            this,
            imageFile,
            (2 * 1024 * 1024).toLong(),
            currentUri
        )
    }

    /**
     * 保存编辑后的图片
     *
     * @return 保存的bitmap文件
     */
    private suspend fun saveReferenceBitmap(): File? {
        return withContext(Dispatchers.IO) {
            // With no bitmap from the editor, null is returned and no mask upload happens.
            val bitmap = binding.editContainer.getModifyReferenceBitmap()
            if (bitmap == null) return@withContext null
            val dir = File(externalCacheDir, "Pictures")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(
                dir,
                "${System.currentTimeMillis()}_zhipu.jpg"
            )
            // The file is returned only when saveBitmapToFile reports success; otherwise null.
            if (saveBitmapToFile(bitmap, file))
                file
            else
                null
        }
    }

    private suspend fun uploadMaskFile(file: File): Response {
        // Returns the raw OkHttp response; the caller either reads the body or closes it.
        return MultimediaUploader.uploadPngFile(file)
    }

    /**
     * 查询消除次数
     */
    private fun fetchClearTimes() {
        AMServer.getAIClearTimes(object : AMRetrofitCallback<AIClearInfo>() {
            override fun success(data: AIClearInfo) {
                // Stored for the start button's check, which blocks erasing when the count is 0
                // and aiClearStatus is not 2.
                overCount = data.overCount
                val aiClearStatus = AppConfig.getInstance().aiClearStatus
                // Status is read again when the response arrives; when it is 2 the plain label
                // wins whatever the count.
                if (aiClearStatus == 2) {
                    binding.tvStartClear.text = getString(R.string.start_clear)
                } else {
                    if (overCount == 0) {
                        binding.tvStartClear.text =
                            getString(R.string.upgrade_vip_start_clear)
                    } else {
                        // Shows the remaining and total counts; for example, overCount 3 and
                        // totalCount 5 both fill the format string.
                        binding.tvStartClear.text = getString(
                            R.string.ai_clear_remain_times,
                            overCount,
                            data.totalCount
                        )
                    }
                }
            }

            override fun failed(errorCode: Int, errorMsg: String) {
                // On failure overCount stays 0, so with aiClearStatus other than 2 the start
                // button keeps opening the membership page.
                Logger2.warn(TAG, "getAIClearTimes failed errorCode:" + errorCode + "errorMsg:" + errorMsg)
            }
        })
    }

    /**
     * 构建消除请求JSON参数
     *
     * @param maskImgUrl  掩码图片URL
     * @param srcImageUrl 源图片URL
     * @return JSON字符串
     */
    private fun buildEraseRequestJson(
        maskImgUrl: String?,
        srcImageUrl: String?
    ): String {
        val jsonObject = JSONObject()
        // Falls back to imageUrl when no uploaded source URL exists; org.json drops the key if
        // both are null.
        jsonObject.put("image_url", srcImageUrl ?: imageUrl)
        jsonObject.put("aspect_ratio", binding.editContainer.getPhotoViewRatio())
        jsonObject.put("mask_url", maskImgUrl)
        // editType is always "erase_img" for this page.
        jsonObject.put("editType", "erase_img")
        return jsonObject.toString()
    }

    private fun selectPaintMode(isPaint: Boolean) {
        // Swaps the highlighted background and icons between the two buttons, and sets the
        // editor's eraser mode to match.
        if (isPaint) {
            binding.ivPaint.background = AppCompatResources.getDrawable(this, R.drawable.bg_color_white_raduis122)
            binding.ivEraser.background = null
            binding.ivPaint.setImageResource(R.drawable.icon_paint_selected)
            binding.ivEraser.setImageResource(R.drawable.icon_eraser_unselected)
            binding.editContainer.setEraserMode(false)
        } else {
            binding.ivPaint.background = null
            binding.ivEraser.background = AppCompatResources.getDrawable(this, R.drawable.bg_color_white_raduis122)
            binding.ivPaint.setImageResource(R.drawable.icon_paint_unselected)
            binding.ivEraser.setImageResource(R.drawable.icon_eraser_selected)
            binding.editContainer.setEraserMode(true)
        }
    }

    fun dismissCameraPermissionInfoDialog() {
        // The reference is cleared after dismissing so a later call does nothing.
        if (cameraPermissionDialog != null) {
            cameraPermissionDialog!!.dismiss()
            cameraPermissionDialog = null
        }
    }

    // -------------------------- 生命周期方法 --------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the observer and the init methods below touch its views.
        binding = AiEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(
            AIEditViewModel::class.java
        )

        // 设置ViewModel事件观察者
        viewModel.getClearEvents().observe(this) {
            // Applies the same stroke check as the start button before clearing.
            if (binding.llRedo.isEnabled) {
                startClearFlow()
            } else {
                ToastUtils.showToastResIdAsync(R.string.ai_clear_no_doodling_input_tips)
            }
        }

        // Registered for onVipEvent and unregistered in onDestroy, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().register(this)
        setupStatusBar()
        readIntentExtras()
        // Launchers are registered during onCreate, as registerForActivityResult requires
        // registration before the activity is started.
        initLauncher()
        initView()
        initListener()
        // initData runs after initView, so a fetched count overwrites the default label.
        initData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        // Only a permanent denial leads to the dialog offering the settings page; an ordinary
        // denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this@AIEditActivity, perms)) {
            val builder = CustomDialog(this@AIEditActivity)
            builder.build()
                .reset()
                .setTitle("相册权限未开启")
                .setMessage("请授权相册权限，以便上传图片")
                .setNegativeButton("取消", R.color.phone_code_resend, null)
                .setPositiveButton("去打开", R.color.phone_code_resend) { v ->
                    openAppSettings(v)
                }.show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The explanation dialog closes before EasyPermissions dispatches the result to the
        // callbacks and the annotated method.
        dismissCameraPermissionInfoDialog()
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipEvent(event: OpenVideoEvent) {
        val state = event.name
        if (state != null && !state.isEmpty()) {
            // Matches the exact "open_vip_sucess" name and the pay source tag sent from the start
            // button, then shows the plain start label.
            if (state == "open_vip_sucess") {
                val code = event.source
                if (code == "vip_app_image_big_picture") {
                    binding.tvStartClear.text = getString(R.string.start_clear)
                }
            }
        }
    }

    /**
     * 权限授予后打开相册
     */
    @AfterPermissionGranted(100)
    fun openImageAlbum() {
        // Checked again because the annotation can invoke this method after only a partial grant.
        if (EasyPermissions.hasPermissions(this@AIEditActivity, *openImageAlbumParams)) {
            CameraUtil.openPhotoAlbum(this.albumLauncher)
        }
    }

    /**
     * 权限授予回调
     *
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
    }

    companion object {

        /**
         * The KEY_ constants are the intent extra names callers use to send input and read
         * KEY_RESULT back.
         */
        private const val TAG = "AIEditActivity"
        const val KEY_IMAGE_URI = "image_uri"
        const val KEY_RESULT = "result_info"
        const val KEY_FROM_AI_IMAGE = "from_ai_image"
    }
}
