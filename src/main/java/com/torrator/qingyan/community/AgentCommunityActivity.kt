/*
 * Hosts a community web page in a WebView and routes the page's bridge events to native screens,
 * permission prompts, image upload and analytics. The page calls callNative, which accepts only
 * events from the app's own URLs and sends them to internalCallNative. Native code answers through
 * callJS, which URL-encodes the payload and hands it to the page's calljs function. Child screens
 * launched through openPublishPage can return a refresh flag that is passed back to the page. The
 * refresh flag set by the page is in turn returned to this screen's caller when it closes.
 * Keyboard height, the upload launcher, the input view model and the visit timer are shared state
 * across these paths.
 */
package com.torrator.qingyan.community

import app.home.NetworkUtils
import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.auth.LoginUtils
import app.binding.AgentCommunityBinding
import app.bridge.NativeCallUtil
import app.dialog.CustomDialog
import app.home.BigImagePreviewUtil
import app.home.ImagePathUtil
import app.home.ScreenUtils
import app.home.StringUtils
import app.home.UrlUtils
import imageaction.ImageActionListener
import logging.Logger2
import app.util.ActionSheet
import app.util.Analytics
import app.util.AppContext
import app.util.AppInstallChecker
import app.util.CameraUtil
import app.util.ClickThrottle
import app.util.DarkModeUtils
import app.util.HttpUtils
import app.util.SpecialAgents
import app.util.ToastUtils
import app.util.UploadHelper
import app.util.WindowUtils
import com.torrator.qingyan.AMApplication
import com.torrator.qingyan.AgentUtils
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.FullScreenWebViewContainerActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.aiimage.AIEditActivity
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview
import com.torrator.qingyan.home.AgentManagerDialogFragment
import com.torrator.qingyan.login.LoginActivity
import com.torrator.qingyan.pay.ActivateMemberActivity
import com.torrator.qingyan.setting.CWebviewActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the EasyPermissions callback target, so the gallery permission results for request code
 * 1000 arrive in onPermissionsGranted and onPermissionsDenied.
 */
class AgentCommunityActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Kept after previewImage opens a preview, so that a successful AI edit result can dismiss it.
     */
    private var photoView: BigImagePreview? = null
    private lateinit var binding: AgentCommunityBinding
    /**
     * Last keyboard height measured by the layout listener; the WebView is resized only when a new
     * measurement differs from this one.
     */
    private var keypadHeight = 0

    // 权限提示窗口
    private var permissionsDescriptionDialogFragment: PermissionsDescriptionDialogFragment? = null

    //网页内容要传的url
    private var url: String? = null

    //网页内容要传的params
    private var params: String? = null

    //agentId
    private var agentId: String? = null

    /**
     * These four fields are only cleared, in setResultWithParams, whenever the screen closes
     * through the page or the back button.
     */
    private var topicId: String? = null
    private var imageList: String? = null
    private var likeCount: Int? = null
    private var title: String? = null

    // 系相册
    private var openImageAlbum: ActivityResultLauncher<Intent>? = null
    /**
     * Permission set chosen by uploadPhotoAlbum for the running Android version and reused by
     * openImageAlbum after the grant, so uploadPhotoAlbum must run first.
     */
    private var openImageAlbumParams: Array<String> = emptyArray()
    /**
     * Used for every child screen whose result may carry KEY_REFRESH, including nested community
     * pages and titled web pages.
     */
    private var openPublishPage: ActivityResultLauncher<Intent>? = null

    // AI图片编辑
    private var aiEditLauncher: ActivityResultLauncher<Intent>? = null

    //是否深色模型
    private var forceDarkAllowed = true

    // 是否刷新代表刷新参数
    private var shouldTriggerH5Refresh = false
    /**
     * Raw payload of the last should_refresh_posts event, returned unchanged to the caller as
     * KEY_REFRESH_PARAMS.
     */
    private var refreshParamsJson: String? = null

    /**
     * Shared with the input dialog: openAgentCommunityInput fills its target fields before the
     * dialog opens, and inputContent carries the typed text back.
     */
    private lateinit var viewModel: AgentCommunityShareViewModel

    //上次启动的时间戳
    private var lastStartTime: Long = 0

    /**
     * True until the first onStop after onCreate, so only the first measured visit gets the
     * first-visit label.
     */
    private var newCreate = true

    /**
     * Draws the content behind a transparent status bar, hides the navigation bar, and picks light
     * status-bar icons only when night mode is off.
     */
    private fun initWindow() {
        val window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        val isDarkMode: Boolean =
            DarkModeUtils.isNightModeActive(AMApplication.getInstance())
        WindowUtils.setLightStatusBarEnabled(getWindow(), !isDarkMode)
    }

    /**
     * Exposes this activity to the page's scripts under the bridge name, loads the URL from
     * parseArguments, and then resizes the WebView as the soft keyboard appears and disappears.
     */
    private fun initWebView() {
        binding.root.webView.addJavascriptInterface(this, "ChatglmOpenJSBridge")
        binding.root.loadUrl(url)
        val ratNavBarHeight = ScreenUtils.getNavigationBarHeight(this)
        //监听窗口变化
        val contentView: View = findViewById(android.R.id.content)

        // The keyboard height is the content view's height minus the bottom of the visible frame.
        // For example, with a height of 2000 and a visible bottom of 1200, the keyboard is 800,
        // which is above the 300 threshold (15%), so the WebView becomes 1200 tall.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                contentView.getWindowVisibleDisplayFrame(r)
                val screenHeight: Int = contentView.height
                val keypadHeightLocal = screenHeight - r.bottom
                // Heights between the navigation bar height and 15% of the screen change nothing
                // except the remembered keypadHeight.
                if (keypadHeightLocal != keypadHeight) {
                    keypadHeight = keypadHeightLocal
                    //可以认为软键盘弹起了
                    if (keypadHeightLocal > screenHeight * 0.15) {
                        //这时可以对webview进行收缩
                        binding.root.webView.layoutParams.height = screenHeight - keypadHeightLocal
                        binding.root.webView.requestLayout()
                        Logger2.error(
                            TAG,
                            "onGlobalLayout called, 软键盘弹起, screenHeight:$screenHeight, keypadHeight:$keypadHeightLocal"
                        )
                    } else if (keypadHeightLocal <= ratNavBarHeight) {
                        binding.root.webView.layoutParams.height = screenHeight
                        binding.root.webView.requestLayout()

                        //可以认为软键盘收回了
                        Logger2.error(
                            TAG,
                            "onGlobalLayout called, 软键盘收回, screenHeight:$screenHeight, keypadHeight:$keypadHeightLocal"
                        )
                    }
                }
            }
        })
    }

    /**
     * Runs on the WebView's bridge thread, not the UI thread, so the event is recorded and checked
     * here and all handling is moved to the UI thread.
     */
    @JavascriptInterface
    fun callNative(event: String, param: String) {
        //handle JSbridge
        Logger2.info(TAG, " jsBridgeParma... $event...$param")
        Analytics.getInstance()
            .trackEvent("pf", "jsb", event, "full_screen_webview_container")
        if (TextUtils.isEmpty(event)) {
            Logger2.error(TAG, " callNative called, event:$event")
            return
        }
        runOnUiThread {
            // The current WebView URL is checked when the event is handled, so events from pages
            // that UrlUtils does not treat as the app's own are dropped without a reply.
            if (UrlUtils.isOwnWebUrl(binding.root.webView.url)) {
                internalCallNative(event, param)
            }
        }
    }

    /**
     * The shared NativeCallUtil handler sees every event first; the when block then adds the
     * handling specific to this screen. Event names not listed here only produce an error log
     * after the shared handler.
     */
    private fun internalCallNative(event: String, refreshParamsJson: String) {
        runOnUiThread {
            NativeCallUtil.handleNativeCall(event, refreshParamsJson, this, binding.root.webView)
        }

        when (event) {
            "preview_image" -> {
                if (BigImagePreviewUtil.checkLoggedIn(this)) {
                    previewImage(refreshParamsJson)
                }
            }

            "jsBridgeReady" -> {
                // 在 Android 10+ 上设置深色模式支持
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The force-dark choice from the launching intent is applied only once the
                    // page reports that its bridge is ready, and only on Android 10 and later.
                    binding.root.isForceDarkAllowed = forceDarkAllowed
                }

                this.onH5ParamsCallback()
            }

            "web_base_close" -> {
                // The refresh result must be set before finish, or the caller's launcher would get
                // no refresh data.
                setResultWithParams()
                finish()
            }

            "web_base_open_full_screen_web" -> {
                openFullScreenWeb(refreshParamsJson)
            }

            "openAgentCommunityFullWebPage" -> {
                openNewAgentCommunityPage(refreshParamsJson)
            }

            "homepage_to_detail_bot" -> {
                navigateToIntelligentAgentDetails(event, refreshParamsJson)
            }

            "user_not_login" -> {
                // Login opens only with a network connection; otherwise a network-error toast is
                // shown.
                if (NetworkUtils.isNetworkConnected(AppContext.getInstance().context)) {
                    LoginActivity.gotoLoginActivity(this)
                } else {
                    ToastUtils.showToastOnMain(
                        AppContext.getInstance().context,
                        "网络异常，请检查网络"
                    )
                }
            }

            "upload_image_pick" -> {
                uploadPhotoAlbum()
            }

            "openWebviewWithTitle" -> {
                openNewWebWithTitle(refreshParamsJson)
            }

            "isInstallApp" -> {
                // Only the two known type values get a reply, which echoes the type with "1" or
                // "0" for installed. Other types, or a payload that is not JSON, get no callback
                // at all.
                try {
                    // 检查是否安装了小红书or微博
                    val jsonObject: JSONObject =
                        org.json.JSONObject(refreshParamsJson)
                    val type = jsonObject.optString("type")
                    val param =
                        JSONObject()
                    param.put("type", type)
                    if (TextUtils.equals("xiaohs", type)) {
                        param.put(
                            "value",
                            if (AppInstallChecker.isXiaohongshuInstalled(AppContext.getInstance().context)) "1" else "0"
                        )
                        callJS(event, param.toString())
                    } else if (TextUtils.equals("weibo", type)) {
                        param.put(
                            "value",
                            if (AppInstallChecker.isWeiboInstalled(AppContext.getInstance().context)) "1" else "0"
                        )
                        callJS(event, param.toString())
                    }
                } catch (_: JSONException) {
                }
            }

            "openAgentCommunityInput" -> {
                openAgentCommunityInput(refreshParamsJson)
            }

            "should_refresh_posts" -> {
                // 收到刷新信号，准备设置刷新标志
                this.shouldTriggerH5Refresh = true
                // Only stores the request; it is delivered as the activity result by
                // setResultWithParams when the screen closes.
                this.refreshParamsJson = refreshParamsJson
            }

            else -> {
                Logger2.error(TAG, " failed to deal event: + $event")
            }
        }
    }

    /**
     * Passes the whole parsed payload along with its assistant_id, which becomes an empty string
     * when absent; a parse or start failure is only logged.
     */
    private fun navigateToIntelligentAgentDetails(event: String, params: String) {
        try {
            val jsonObject =
                JSONObject(params)
            AgentUtils.startAgentActivity(
                this,
                jsonObject.optString("assistant_id", ""),
                jsonObject
            )
        } catch (e: Exception) {
            Logger2.error(TAG, " failed to deal event: + " + event + ", e:" + e)
        }
    }

    /**
     * Lets callers on any thread, such as upload callbacks, reach the WebView on the UI thread.
     */
    private fun callJS(event: String, param: String) {
        runOnUiThread {
            evaluateJavascript(event, param)
        }
    }

    /**
     * The three launchers are registered in onCreate, as the activity result API requires, before
     * any bridge event can use them.
     */
    private fun initLauncher() {
        openImageAlbum =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    val data: Intent? = result.data
                    if (data?.data != null) {
                        val imgUri: Uri? = data.data

                        // A result is uploaded only when it is an image URI; a cancelled pick or
                        // an empty result does nothing.
                        if (ImagePathUtil.isImageUri(this, imgUri)) {
                            uploadImg(imgUri!!)
                        } else {
                            ToastUtils.showToastAsync("请选择图片")
                        }
                    }
                }
            }
        // Runs whatever result code the child returns; only an intent with KEY_REFRESH set to true
        // forwards its params, or an empty string, to the page as refresh_community.
        openPublishPage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data: Intent? = result.data
            //刷新参数
            if (data != null) {
                if (data.getBooleanExtra(KEY_REFRESH, false)) {
                    val params: String? = data.getStringExtra(KEY_REFRESH_PARAMS)
                    callJS("refresh_community", params ?: "")
                }
            }
        }

        // A successful AI edit closes the open preview and opens a chat prefilled with the
        // returned result_info.
        aiEditLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { ret ->
            if (ret.resultCode == RESULT_OK) {
                photoView?.dismiss(true, true)
                val data = ret.data
                if (data != null) {
                    val info = data.getStringExtra("result_info")
                    BigImagePreviewUtil.openChatWithInput(
                        this,
                        info
                    )
                }
            }
        }
    }

    /**
     * Reports progress to the page as upload_image_pick_callback with status start, then fail or
     * success. On success the callback also carries source_url, and the agentId is passed along to
     * the upload.
     */
    private fun uploadImg(imgUri: Uri) {
        val srcFile =
            ImagePathUtil.getPathFromUri(AMApplication.getInstance(), imgUri)
        // If no file path can be resolved, the method stops before the start status is sent, so
        // the page only sees a toast.
        if (TextUtils.isEmpty(srcFile)) {
            ToastUtils.showToastAsync("找不到原图片")
            return
        }

        val param = JSONObject()
        param.put("status", "start")
        callJS("upload_image_pick_callback", param.toString())

        UploadHelper.compressAndUploadCommunityImage(
            ImagePathUtil.getStreamSize(AMApplication.getInstance().contentResolver, imgUri),
            imgUri,
            object : UploadHelper.UploadCallback {
                override fun onFailure(errorInfo: String, errorCode: Int) {
                    if (errorInfo.isNotEmpty()) {
                        ToastUtils.showToastAsync(errorInfo)
                    }

                    val param = JSONObject()
                    param.put("status", "fail")
                    callJS("upload_image_pick_callback", param.toString())
                    Logger2.info(
                        TAG,
                        "图片上传失败" + errorInfo
                    )
                    // A 401 code triggers a token refresh; the page has already been told that the
                    // upload failed.
                    if (errorCode == 401) {
                        LoginUtils.refreshToken(null)
                    }
                }

                override fun onSuccess(photoUrl: String, sourceImageSize: Long) {
                    val param = JSONObject()
                    param.put("status", "success")
                    param.put("source_url", photoUrl)
                    callJS("upload_image_pick_callback", param.toString())
                    Logger2.info(
                        TAG,
                        "图片上传成功" + photoUrl
                    )
                }
            },
            this.agentId
        )
    }

    /**
     * The first value of the pair is the text, and the optional second is an image URL. The reply
     * also carries the type, id and mentionName that openAgentCommunityInput stored in the view
     * model.
     */
    private fun notifyInputContent(input: Pair<String, String?>) {
        val param =
            JSONObject()
        try {
            param.put("content", input.first)
            val s = input.second
            if (s != null) {
                param.put("imgUrl", s)
            }
            param.put("type", viewModel.type)
            param.put("id", viewModel.id)
            param.put("mentionName", viewModel.mentionName)
            callJS("closeAgentCommunityInput", param.toString())
            Logger2.info(
                TAG,
                " closeAgentCommunity:$param"
            )
        } catch (e: JSONException) {
            Logger2.error(TAG, " failed to closeAgentCommunity, e:$e")
        }
    }

    /**
     * The payload is URL-encoded because it is placed inside a single-quoted JavaScript string;
     * the encoder turns quotes into %27. A space becomes "+" and is then rewritten to %20, so "a
     * b" is sent as "a%20b".
     */
    private fun evaluateJavascript(event: String?, param: String) {
        // Calls with an empty event are dropped before the analytics event and before any script
        // runs.
        if (TextUtils.isEmpty(event)) {
            return
        }
        Analytics.getInstance()
            .trackEvent("pf", "jsb", event, "")
        var requestParam = param
        try {
            requestParam = URLEncoder.encode(param, "UTF-8").replace("\\+".toRegex(), "%20")
        } catch (e: Exception) {
            Logger2.error(
                TAG,
                " failed to evaluateJavascript, because occur e:$e"
            )
        }

        val jsStr = "javascript:ChatglmOpenNativeBridge.calljs('$event', '$requestParam')"
        Logger2.info(TAG, "$event" + "callJs: " + jsStr)
        binding.root.webView.evaluateJavascript(jsStr) {
        }
    }

    /**
     * The night theme must be set before inflation to affect the views. parseArguments must run
     * before initWebView, because loadUrl uses the parsed url.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newCreate=true
        if (DarkModeUtils.isNightModeActive(this)) {
            setTheme(R.style.NightTheme)
        }
        binding = AgentCommunityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[AgentCommunityShareViewModel::class.java]
        // Every emission records a send click, labelled by whether the view model type is COMMENT,
        // and then forwards the content to the page.
        viewModel.inputContent.observe(this) { input ->
            Analytics.getInstance().trackClickWithParams("community",
                mapOf(
                    "ct" to "community_send_click",
                    "asid" to viewModel.agentId,
                    "extra" to if(viewModel.type=="COMMENT") "评论" else "回复"
                )
            )
            notifyInputContent(input!!)
        }

        initWindow()
        val intent: Intent = this.intent

        parseArguments(intent)

        // 加载内容
        initWebView()

        // 操作事件
        initLauncher()
    }

    /**
     * Android 13 and later need READ_MEDIA_IMAGES; older versions need read and write storage.
     * With the permissions already held, the gallery opens at once; otherwise a request with code
     * 1000 is made.
     */
    private fun uploadPhotoAlbum() {
        var dialogType: String
        var requestTag: String
        // android 13权限
        if (CameraUtil.isAndroid13OrAbove()) {
            openImageAlbumParams = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            dialogType = "相册权限使用说明"
            requestTag = "tag_album_permission_info"
        } else {
            openImageAlbumParams = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            dialogType = "媒体权限使用说明"
            requestTag = "tag_write_storage_permission_info"
        }
        if (EasyPermissions.hasPermissions(this, *openImageAlbumParams)) {
            CameraUtil.openPhotoAlbum(openImageAlbum)
        } else {
            // The description dialog is shown only when none of these permissions has been denied
            // before. It is closed in onRequestPermissionsResult.
            if (!EasyPermissions.somePermissionDenied(
                    this,
                    *openImageAlbumParams
                )
            ) {
                permissionsDescriptionDialogFragment =
                    PermissionsDescriptionDialogFragment.showInManager(
                        this.supportFragmentManager,
                        dialogType,
                        "请授权相册权限，以便上传图片",
                        requestTag
                    )
            }
            val permissionRequest: PermissionRequest =
                PermissionRequest.Builder(this, 1000, *openImageAlbumParams)
                    .setRationale("请授权相册权限，以便上传图片")
                    .build()
            EasyPermissions.requestPermissions(permissionRequest)
        }
    }

    /**
     * EasyPermissions calls this after every permission in request 1000 is granted; the check is
     * repeated because openImageAlbumParams decides which permissions are needed.
     */
    @AfterPermissionGranted(1000)
    fun openImageAlbum() {
        if (EasyPermissions.hasPermissions(this, *openImageAlbumParams)) {
            CameraUtil.openPhotoAlbum(openImageAlbum)
        }
    }

    private fun dismissCameraPermissionInfoDialog() {
        if (permissionsDescriptionDialogFragment != null) {
            permissionsDescriptionDialogFragment!!.dismiss()
        }
        permissionsDescriptionDialogFragment = null
    }

    /**
     * All four values come only from the launching intent; forceDarkAllowed defaults to true, and
     * the others stay null when absent.
     */
    private fun parseArguments(intent: Intent) {
        this.url = intent.getStringExtra("url")
        this.params = intent.getStringExtra("params")
        this.forceDarkAllowed = intent.getBooleanExtra("forceDarkAllowed", true)
        this.agentId = intent.getStringExtra("agent_id")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * The settings dialog appears only when a denial is permanent; an ordinary denial leaves the
     * screen unchanged.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 1000) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                CustomDialog(this).build().reset()
                    .setTitle("相册权限未开启")
                    .setMessage("请授权相册权限，以便上传图片")
                    .setNegativeButton("取消", R.color.phone_code_resend, null)
                    .setPositiveButton(
                        "去打开", R.color.phone_code_resend
                    ) { _ ->
                        ActionSheet(
                            this
                        ).openAppSettings()
                    }
                    .show()
            }
        }
    }

    /**
     * Sets RESULT_OK with the refresh data only after the page sent should_refresh_posts;
     * otherwise no result is set here.
     */
    private fun setResultWithParams() {
        if (shouldTriggerH5Refresh) {
            val resultIntent = Intent()
            resultIntent.putExtra(KEY_REFRESH, true)
            resultIntent.putExtra(KEY_REFRESH_PARAMS, refreshParamsJson)
            setResult(RESULT_OK, resultIntent)
        }
        this.topicId = null
        this.title = null
        this.imageList = null
        this.likeCount = null
    }

    /**
     * The result has to be set before super.onBackPressed finishes the activity.
     */
    override fun onBackPressed() {
        this.setResultWithParams()
        super.onBackPressed()
    }

    // 打开新的社区页面
    private fun openNewAgentCommunityPage(refreshParamsJson: String) {
        // Opens another instance of this screen with the same agent, using the URL, params and
        // dark-mode choice from the payload. It is launched through openPublishPage so that its
        // refresh result reaches this page.
        try {
            val jsonObject =
                JSONObject(refreshParamsJson)
            val url = jsonObject.optString("url")

            if (TextUtils.isEmpty(url)) {
                Logger2.error(TAG, " failed to open h5 page.")
                return
            }
            val params = jsonObject.optString("params")
            val forceDarkAllowed = jsonObject.optBoolean("forceDarkAllowed", true)

            val intent = Intent(this, AgentCommunityActivity::class.java)
            intent.putExtra("agent_id", agentId)
            intent.putExtra("url", url)
            intent.putExtra("params", params)
            intent.putExtra("forceDarkAllowed", forceDarkAllowed)

            openPublishPage?.launch(intent)
        } catch (_: JSONException) {
            Logger2.error(TAG, " failed to open h5 pag.")
        }
    }

    /**
     * Opens a full-screen web container without waiting for a result; isClose defaults to false,
     * and keyboardChange is forwarded only when present.
     */
    private fun openFullScreenWeb(refreshParamsJson: String?) {
        try {
            if (TextUtils.isEmpty(refreshParamsJson)) {
                Logger2.warn("AgentCommunityActivity failed to open h5 page, param = null")
                return
            }
            val jsonObject =
                JSONObject(refreshParamsJson)
            val url = jsonObject.optString("url")

            if (TextUtils.isEmpty(url)) {
                Logger2.warn("AgentCommunityActivity failed to open h5 page, create agent failed.")
                return
            }

            val isClose = jsonObject.optBoolean("isClose", false)
            val keyboardChange = jsonObject.optString("keyboardChange")

            val intent = Intent(this, FullScreenWebViewContainerActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("isClose", isClose)
            if (!TextUtils.isEmpty(keyboardChange)) {
                intent.putExtra("keyboardChange", keyboardChange)
            }

            startActivity(intent)
        } catch (_: JSONException) {
            Logger2.warn("AgentCommunityActivity failed to open h5 page, create agent failed.")
        }
    }

    /**
     * A missing url makes getString throw, which is caught and logged. canback defaults to false,
     * which is sent inverted as isdelback, so no canback means isdelback is true.
     */
    private fun openNewWebWithTitle(params: String) {
        try {
            val jsonObject = JSONObject(params)
            val url = jsonObject.getString("url")
            val title: String? = if (jsonObject.has("title")) {
                jsonObject.getString("title")
            } else {
                null
            }

            val canback: Boolean = if (jsonObject.has("canback")) {
                jsonObject.getBoolean("canback")
            } else {
                false
            }
            if (StringUtils.isEmptyFlag(url)) {
                return
            }
            // Repeated taps within the throttle window are ignored, so the page is not opened
            // twice.
            if (ClickThrottle.isThrottled()) {
                return
            }

            val intent = Intent(this, CWebviewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("isdelback", !canback)
            openPublishPage?.launch(intent)
        } catch (e: JSONException) {
            Logger2.error(TAG, " failed to openNewWebWithTitle, e:$e")
        }
    }

    //打开新帖评论发布页
    private fun openAgentCommunityInput(params: String) {
        // The dialog opens even when the payload fails to parse, in which case the view model
        // keeps its earlier values.
        try {
            val jsonObject = JSONObject(params)
            viewModel.hint = jsonObject.optString("hint", "")
            viewModel.type = jsonObject.optString("type", "COMMENT")
            viewModel.id = jsonObject.optString("id", "")
            viewModel.mentionName = jsonObject.optString("mentionName", "")
            viewModel.agentId = this.agentId
        } catch (e: JSONException) {
            Logger2.error(
                TAG,
                " failed to parse openAgentCommunityInput, e:$e"
            )
        }
        AgentCommunityInputDialog.newInstance()
            .showNow(supportFragmentManager, "AgentCommunityInputDialog")
    }

    /**
     * Sent when the page reports its bridge is ready: the launch params are wrapped as {"params":
     * {...}}, or "{}" is sent when there are none. Params that are not a JSON object make the
     * reply fail, and it is only logged.
     */
    private fun onH5ParamsCallback() {
        val param =
            JSONObject()
        try {
            if (this.params?.isNotEmpty() == true) {
                param.put("params", JSONObject(this.params))
            }

            val paramStr = param.toString()
            callJS("webBaseOpenFullScreenWeb", paramStr)
            Logger2.info(
                TAG,
                " onH5ParamsCallback:$param"
            )
        } catch (e: JSONException) {
            Logger2.error(
                TAG,
                " failed to onH5ParamsCallback, e:$e"
            )
        }
    }

    /**
     * Only users who pass the login check in internalCallNative reach this method. The preview's
     * actions lead to sharing, membership purchase, AI editing and video generation.
     */
    private fun previewImage(imageUrl: String) {
        if (TextUtils.isEmpty(imageUrl)) {
            return
        }
        Analytics.getInstance().trackClick("chatbox", "img_click")
        val photoView = BigImagePreviewUtil.createPhotoPreview(
            this,
            imageUrl, object : ImageActionListener {
                override fun onShareClick(imageUrl: String?) {
                    AgentManagerDialogFragment.showShareFragment(
                        this@AgentCommunityActivity.getSupportFragmentManager(),
                        "",
                        "16",
                        "bigImage",
                        imageUrl
                    )
                }
                override fun onBuyVipClick() {
                    val intent = Intent(
                        this@AgentCommunityActivity,
                        ActivateMemberActivity::class.java
                    )
                    intent.putExtra("from", "bigImage")
                    intent.putExtra(
                        "param_pay_source",
                        "vip_app_image_big_picture"
                    )
                    startActivity(intent)
                }

                override fun onRecreateClick(imageUrl: String?) {
                    super.onRecreateClick(imageUrl)
                }

                override fun onClickAIEdit(imageUri: String?) {
                    val intent = Intent(
                        this@AgentCommunityActivity,
                        AIEditActivity::class.java
                    )
                    intent.putExtra("image_uri", imageUri)
                    intent.putExtra(
                        "from_ai_image",
                        SpecialAgents.isSpecialAgent(this@AgentCommunityActivity.agentId ?: "")
                    )
                    if (aiEditLauncher != null) {
                        aiEditLauncher!!.launch(intent)
                    }
                }

                override fun onClickGenerateVideo(
                    imageUrl: String,
                    prompt: String?
                ) {
                    BigImagePreviewUtil.openDrawChat(
                        imageUrl,
                        prompt,
                        this@AgentCommunityActivity
                    )
                }

                override fun onDismiss() {
                    Analytics.getInstance().trackClickWithParams("detail", mapOf("ct" to "preview_image_close"))
                }
            })
        // The preview is stored before it is shown, so the AI edit result can close it later.
        this.photoView = photoView
        if (photoView != null) {
            photoView.show()
        }
    }

    /**
     * Starts the visit timer that onStop reads.
     */
    override fun onStart() {
        super.onStart()
        this.lastStartTime=System.currentTimeMillis()
    }

    /**
     * Records the time since the last onStart, labelled by whether this is the first stop since
     * creation, then resets the timer to 0 so the same visit is not reported twice.
     */
    override fun onStop() {
        if (this.lastStartTime!=0L) {
            val now = System.currentTimeMillis()
            val duration=now-this.lastStartTime
            val map= mapOf("ct" to "community_duration_time",
                "asid" to agentId,
                "ctnm" to duration.toString(),
                "extra" to if(newCreate) "冷启" else "热启")
            Analytics.getInstance().trackPfWithParams("community", map)
            newCreate=false
            this.lastStartTime=0
        }
        super.onStop()
    }
    /**
     * The permission description dialog is closed before EasyPermissions sends the result to the
     * granted or denied callbacks.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        dismissCameraPermissionInfoDialog()
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Tells the page that it is hidden before the activity pauses, and that it is visible again
     * after it resumes.
     */
    override fun onPause() {
        callJS("visibilityState", "hidden")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        callJS("visibilityState", "visible")
    }

    companion object {
        const val TAG: String = "AgentCommunityActivity"
        /**
         * Matches the literal request code 1000 used in uploadPhotoAlbum, openImageAlbum and
         * onPermissionsDenied.
         */
        const val OPEN_IMAGE_ALBUM: Int = 1000
        /**
         * Used both when setting this screen's result and when reading a child's result in
         * openPublishPage, so nested community pages pass refresh requests up the chain.
         */
        const val KEY_REFRESH: String = "refresh"
        const val KEY_REFRESH_PARAMS: String = "refresh_params"
    }
}
