/*
 * Hosts a web page in a full-screen immersive WebView and passes events between the page's script
 * and the app in both directions. The page calls callNative through the registered JavaScript
 * interface. Each accepted event goes to NativeCallUtil on the UI thread, and a chain of
 * event-name checks then copies text, downloads images, opens chats, image previews, other pages
 * or the browser, writes logs, or closes the activity. Replies go back through callJS, which posts
 * evaluateJavascript onto the main thread with a URL-encoded payload. The page address, back icon
 * colour and back flags come from the launching Intent, and gotoLandActivity starts another
 * instance with the same extras.
 */
package com.torrator.qingyan

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import app.bridge.NativeCallUtil
import app.home.BigImagePreviewUtil
import app.home.StringUtils
import app.home.UrlUtils
import app.dialog.LoadingDialogManager
import app.util.Analytics
import app.util.AppConfig
import app.util.AppContext
import app.util.AppUtils
import app.util.ClickThrottle
import app.util.DownloadUtil
import app.util.MainThreadRunner
import app.util.WindowUtils

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.torrator.qingyan.aiimage.AIEditActivity
import com.torrator.qingyan.core.webview.AMWebview
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview
import com.torrator.qingyan.home.AgentManagerDialogFragment
import com.torrator.qingyan.homepager.ChatPagerActivity
import com.torrator.qingyan.pay.ActivateMemberActivity
import com.torrator.qingyan.setting.CWebviewActivity

import logging.Logger2

import imageaction.ImageActionListener
import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

/**
 * Implements IWXAPIEventHandler so that WeChat SendAuth responses delivered to onResp can be
 * reported to the page as share results.
 */
class LandingPageActivity : BaseActivity(), IWXAPIEventHandler {

    var backLayout: RelativeLayout? = null
    var backIcon: ImageView? = null
    var bigPhotoView: ImageView? = null

    var url: String? = null
    var backColor: String? = null
    /**
     * When true, the back key steps through the WebView's history before it leaves the activity.
     */
    var canBack = false
    /**
     * Hides the back button at start only; the reload listener can show it again on a reload or a
     * load error.
     */
    var hideBack = false

    private var webView: AMWebview? = null
    var imagePreview: BigImagePreview? = null
    var rootLayout: RelativeLayout? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private val TAG = "LandingPageActivity"

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_page)
        WindowUtils.setTransparentStatusBar(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The result launcher has to be registered before the activity starts, which is why this
        // happens in onCreate. A RESULT_OK from the AI edit screen closes any open preview and
        // passes result_info into the chat input.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val data = it.data
                imagePreview?.dismiss(true, true)
                if (data != null) {
                    BigImagePreviewUtil.openChatWithInput(this, data.getStringExtra("result_info"))
                }
            }
        }
        // Order matters: initView finds the back views and adds the JS interface, initIntentData
        // needs those views, and loading the url comes last so the page already has the bridge.
        initView()
        initIntentData()
        initData()
    }

    private fun initView() {
        webView = findViewById(R.id.wv_landing_amwebview)
        rootLayout = findViewById(R.id.ll_landing_rootview)
        backLayout = findViewById(R.id.rl_back)
        backIcon = findViewById(R.id.iv_back)
        bigPhotoView = findViewById(R.id.img_big_photo)
        backLayout?.setOnClickListener {
            Analytics.getInstance().trackClick("activity", "event_page_exit")
            onBackPressed()
        }
        configWebView()
    }

    private fun initIntentData() {
        url = intent.getStringExtra("url")
        backColor = intent.getStringExtra("backColor")
        canBack = intent.getBooleanExtra("canBack", false)
        hideBack = intent.getBooleanExtra("hideBack", false)

        // Any other value, including a missing extra, gives the white icon.
        if ("black" == backColor) {
            backIcon?.setImageResource(R.drawable.ic_leftback_black)
        } else {
            backIcon?.setImageResource(R.drawable.ic_leftback_white)
        }
        if (hideBack) {
            backLayout?.visibility = View.GONE
        }
    }

    private fun initData() {
        webView?.loadUrl(url)
    }

    override fun onBackPressed() {
        // Without history, or with canBack false, the default back handling closes the activity.
        if (canBack && webView?.webView?.canGoBack() == true) webView?.webView?.goBack()
        else super.onBackPressed()
    }

    private fun configWebView() {
        // The activity itself is exposed to page script under this name, and only its
        // @JavascriptInterface method callNative can be called.
        webView?.webView?.addJavascriptInterface(this, "ChatglmOpenJSBridge")
        webView?.webView?.settings?.javaScriptEnabled = true
        // Back button visibility follows the load state, so a successful load hides it even when
        // hideBack was false.
        webView?.setOnReloadListener(object : AMWebview.OnReloadListener {
            override fun onReload() {
                backLayout?.visibility = View.VISIBLE
            }

            override fun onSuccess() {
                backLayout?.visibility = View.GONE
            }

            override fun onLoadError() {
                backLayout?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * An empty methodId sends nothing. For example, "a b+c" encodes to "a+b%2Bc" and becomes
     * "a%20b%2Bc", because only the '+' that stands for a space is replaced. If encoding throws,
     * the raw value is sent.
     */
    fun evaluateJavascript(methodId: String?, value: String?) {
        if (TextUtils.isEmpty(methodId)) return
        var json = value
        try {
            val encoded = URLEncoder.encode(value, "UTF-8")
            json = Regex("\\+").replace(encoded, "%20")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Encoding the payload also turns quotes into %27, so the value cannot end the
        // single-quoted JS string literal.
        val url = "javascript:ChatglmOpenNativeBridge.calljs('$methodId', '$json')"
        webView?.webView?.evaluateJavascript(url) { s -> onJsResult(s) }
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so every UI action below
     * is posted to the main thread.
     */
    @JavascriptInterface
    fun callNative(event: String, data: String?) {
        // The check runs on the url this activity was launched with, not on the page currently
        // shown.
        if (TextUtils.isEmpty(event) || !UrlUtils.isOwnWebUrl(url)) return
        Analytics.getInstance().trackEvent("pf", "jsb", event, "")
        // Every accepted event goes to NativeCallUtil on the UI thread, and it is also handled by
        // the checks below on the calling thread.
        runOnUiThread { sendEventToWeb(event, data, this) }
        // Sends "0" at once; onResp can later send "1" or "2" for a WeChat auth response.
        if ("universalShare" == event) {
            //分享
            callJS("appShareResult", "0")
        } else if ("copy_to_clipboard" == event) {
            //复制
            try {
                // Malformed JSON or a missing "value" key throws a JSONException, which is
                // swallowed, so nothing is copied.
                val jsonObject = JSONObject(data)
                val value = jsonObject.getString("value")
                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val copy = ClipData.newPlainText("Label", value)
                clipboardManager.setPrimaryClip(copy)
            } catch (e: JSONException) {
            }
        } else if ("save_image" == event) {
            try {
                val jsonObject = JSONObject(data)
                val value = jsonObject.getString("imageUrl")
                // The loading dialog appears only after the JSON parses. The download callback
                // forwards the response to the page and closes the dialog, while a parse failure
                // replies "0" without showing it.
                LoadingDialogManager.getInstance().showWithMessage(fragmentManager, "下载中...")
                DownloadUtil.downloadImage(value, object : DownloadUtil.ImageCallback {
                    override fun onResult(response: String?, uri: Uri?) {
                        callJS("appImageResult", response)
                        LoadingDialogManager.getInstance().dismiss()
                    }
                })
            } catch (e: JSONException) {
                callJS("appImageResult", "0")
            }
        } else if ("web_base_vibrate" == event) {
            AppUtils.vibrate(AppContext.getInstance().context)
        } else if ("activity_go_to_chat" == event) {
            val intent = Intent(this, ChatPagerActivity::class.java)
            intent.putExtra("bot_key", "zpqy")
            // Opens the chat screen with the fixed bot key "zpqy".
            startActivityForResult(intent, 1)
        } else if ("preview_image" == event) {
            if (!TextUtils.isEmpty(data)) {
                // The preview builds views, so it is posted to the main looper. An empty payload
                // is ignored.
                Handler(Looper.getMainLooper()).post { lookBigImageIfAllowed(this@LandingPageActivity, data) }
            }
        } else if ("open_new_web" == event) {
            try {
                var backColor = ""
                val json = JSONObject(data)
                val url = json.getString("url")
                if (json.has("backColor")) {
                    backColor = json.getString("backColor")
                }
                // A missing "canback" or "isHideBack" key counts as false, and a missing backColor
                // stays "".
                val canBack = json.has("canback") && json.getBoolean("canback")
                val hideBack = json.has("isHideBack") && json.getBoolean("isHideBack")
                runOnUiThread { openLandActivityIfValid(url, this@LandingPageActivity, backColor, canBack, hideBack) }
            } catch (e: JSONException) {
            }
        } else if ("openWebviewWithTitle" == event) {
            try {
                val json = JSONObject(data)
                val url = json.getString("url")
                val title = json.getString("title")
                val canBack = json.has("canback") && json.getBoolean("canback")
                runOnUiThread { openWebViewWithTitle(url, this@LandingPageActivity, title, canBack) }
            } catch (e: JSONException) {
            }
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            // The page supplies jump_url, which is empty when the key is absent. Any failure to
            // parse it or to start the view intent is only logged.
            try {
                val json = JSONObject(data)
                val jumpUrl = json.optString("jump_url")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(jumpUrl)
                startActivity(intent)
            } catch (e: Exception) {
                Logger2.printError("$TAG failed to open to outer browser.")
            }
        } else if (TextUtils.equals(event, "chatglm_log")) {
            try {
                val json = JSONObject(data)
                // optString gives empty strings for missing keys, so a partial payload is still
                // logged.
                val level = json.optString("level")
                val tag = json.optString("tag")
                val msg = json.optString("msg")
                Logger2.printLog(level, tag, msg)
            } catch (e: Exception) {
                Logger2.logException(TAG, "failed to print chatglm_log.", e)
            }
        } else if ("web_base_close" == event) {
            finish()
        }
    }

    /**
     * Results returned by evaluateJavascript are ignored.
     */
    private fun onJsResult(s: String?) {}

    fun callJS(events: String?, data: String?) {
        // evaluateJavascript must run on the UI thread, and callJS is called from the bridge
        // thread and from download callbacks, so the call is posted.
        MainThreadRunner { evaluateJavascript(events, data) }.post()
    }

    private fun sendEventToWeb(event: String, data: String?, activity: LandingPageActivity) {
        NativeCallUtil.handleNativeCall(event, data, activity, activity.webView?.webView)
    }

    private fun lookBigImageIfAllowed(activity: LandingPageActivity, data: String?) {
        // Nothing is shown unless BigImagePreviewUtil.checkLoggedIn allows it.
        if (BigImagePreviewUtil.checkLoggedIn(activity)) {
            parseAndLookBigImage(data)
        }
    }

    private fun parseAndLookBigImage(data: String?) {
        Analytics.getInstance().trackClick("chatbox", "img_click")
        // A null payload becomes "". The listener routes each preview action to payment, AI edit,
        // video drawing, sharing or analytics.
        imagePreview = BigImagePreviewUtil.createPhotoPreview(this, data ?: "", object : ImageActionListener {
            override fun onBuyVipClick() {
                val intent = Intent(this@LandingPageActivity, ActivateMemberActivity::class.java)
                intent.putExtra("from", "bigImage")
                intent.putExtra("param_pay_source", "vip_app_image_big_picture")
                this@LandingPageActivity.startActivity(intent)
            }

            override fun onClickAIEdit(imageUri: String?) {
                val intent = Intent(this@LandingPageActivity, AIEditActivity::class.java)
                intent.putExtra("image_uri", imageUri)
                // The edit result comes back to the launcher registered in onCreate, which closes
                // this preview.
                resultLauncher?.launch(intent)
            }

            override fun onClickGenerateVideo(imageUrl: String, bigImageDescribe: String?) {
                BigImagePreviewUtil.openDrawChat(imageUrl, bigImageDescribe, this@LandingPageActivity)
            }

            override fun onDismiss() {
                val params = mapOf(
                        "ct" to "preview_image_close"
                )
                Analytics.getInstance().trackClickWithParams("detail", params)
            }

            override fun onShareClick(imagePath: String?) {
                AgentManagerDialogFragment.showShareFragment(supportFragmentManager, "", "16", "bigImage", imagePath)
            }

            override fun onRecreateClick(prompts: String?) {
                super.onRecreateClick(prompts)
            }

        })
        // The preview is shown from the bigPhotoView image view.
        imagePreview?.show(bigPhotoView)
    }

    private fun openLandActivityIfValid(url: String, activity: LandingPageActivity, backColor: String, canBack: Boolean, hideBack: Boolean) {
        // Both page-opening helpers drop the request when StringUtils.isEmptyFlag rejects the url
        // or ClickThrottle reports a repeated tap.
        if (!StringUtils.isEmptyFlag(url) && !ClickThrottle.isThrottled()) {
            activity.gotoLandActivity(url, backColor, canBack, hideBack)
        }
    }

    private fun openWebViewWithTitle(url: String, activity: LandingPageActivity, title: String, canBack: Boolean) {
        if (!StringUtils.isEmptyFlag(url) && !ClickThrottle.isThrottled()) {
            val intent = Intent(activity, CWebviewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // CWebviewActivity takes the inverse flag, so canBack true sends isdelback false.
            intent.putExtra("isdelback", !canBack)
            activity.startActivity(intent)
        }
    }

    fun gotoLandActivity(url: String, backColor: String, canBack: Boolean, hideBack: Boolean) {
        var url = url
        // When an invite code is set, it is added as a "code" query parameter. A url with query
        // a=1 and code AB ends with a=1&code=AB, and appendQueryParameter encodes the value.
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            val builder = Uri.parse(url).buildUpon()
            builder.appendQueryParameter("code", AppConfig.inviteCode)
            url = builder.build().toString()
        }
        val intent = Intent(this@LandingPageActivity, LandingPageActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("backColor", backColor)
        intent.putExtra("canBack", canBack)
        intent.putExtra("hideBack", hideBack)
        startActivity(intent)
    }

    override fun onReq(req: BaseReq?) {}

    /**
     * Only SendAuth responses are reported. ERR_OK (0) maps to "1", user cancel (-2) maps to "2",
     * and every other code maps to "0".
     */
    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            when (resp.errCode) {
                0 -> callJS("appShareResult", "1")
                -2 -> callJS("appShareResult", "2")
                else -> callJS("appShareResult", "0")
            }
        }
    }
}
