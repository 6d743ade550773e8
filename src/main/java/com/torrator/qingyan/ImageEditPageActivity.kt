/*
 * Hosts a full-screen web page in an AMWebview and exposes this activity to the page's script as a
 * bridge, so the page can ask for native actions and receive results back. onCreate looks up the
 * views, reads the intent extras and then loads the url, in that order. Script calls arrive in
 * callNative: each event goes to NativeCallUtil, and this page also handles some events itself.
 * Results go back to the page through callJS and evaluateJavascript, which URL-encode the
 * argument. Share responses from the WeChat SDK are also reported to the page through callJS.
 */
package com.torrator.qingyan

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.torrator.qingyan.core.webview.AMWebview
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview
import com.torrator.qingyan.homepager.ChatPagerActivity
import com.torrator.qingyan.setting.CWebviewActivity

import imageaction.ImageActionListener
import app.bridge.NativeCallUtil
import logging.Logger2
import app.dialog.LoadingDialogManager
import app.home.StringUtils
import app.home.UrlUtils
import app.util.Analytics
import app.util.AppConfig
import app.util.AppContext
import app.util.AppUtils
import app.util.ClickThrottle
import app.util.DownloadUtil
import app.util.MainThreadRunner

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * Opened by itself through gotoLandActivity, so nested pages stack as separate instances, each
 * with its own url and back settings.
 */
class ImageEditPageActivity : BaseActivity(), IWXAPIEventHandler {
    private val TAG = "LandingPageActivity"

    private var backLayout: RelativeLayout? = null
    private var backImage: ImageView? = null
    private var bigPhotoView: ImageView? = null
    private var rootLayout: RelativeLayout? = null
    private var webView: AMWebview? = null
    /**
     * Read from the "url" extra; callNative also checks it with UrlUtils.isOwnWebUrl, so a null or
     * rejected url disables every bridge event.
     */
    private var url: String? = null
    private var backColor: String? = null
    /**
     * When true, the back key first walks the web history; see onBackPressed.
     */
    private var canBack = false
    private var hideBack = false


    override fun onReq(req: BaseReq?) {

    }

    /**
     * Only SendAuth responses are reported. The page receives "2" if the user cancelled, "1" on
     * success and "0" for any other error code.
     */
    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            when (resp.errCode) {
                //用户取消
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    this.callJS("appShareResult", "2")
                }
                //用户同意
                BaseResp.ErrCode.ERR_OK -> {
                    this.callJS("appShareResult", "1")
                }
                //其他错误
                else -> {
                    this.callJS("appShareResult", "0")
                }
            }

        }
    }

    /**
     * Must run after initView, because backImage and backLayout are found there; run earlier, the
     * safe calls would skip both and the extras would only be stored.
     */
    private fun applyIntentArgs() {
        url = intent.getStringExtra("url")
        backColor = intent.getStringExtra("backColor")
        canBack = intent.getBooleanExtra("canBack", false)
        hideBack = intent.getBooleanExtra("hideBack", false)
        // Any value other than exactly "black", including a missing extra, selects the white
        // arrow.
        if (backColor == "black") {
            backImage?.setImageResource(R.drawable.ic_leftback_black)
        } else {
            backImage?.setImageResource(R.drawable.ic_leftback_white)
        }

        if (hideBack) {
            backLayout?.setVisibility(View.GONE)
        }

    }

    /**
     * Posts the script call through MainThreadRunner, so the script is not run on the calling
     * thread (callNative runs on the WebView's bridge thread).
     */
    fun callJS(methodName: String?, data: String?) {
        MainThreadRunner {
            runEvaluateJavascript(this, methodName, data)
        }.post()
    }

    /**供h5调用的原生桥接方法*/
    @JavascriptInterface
    fun callNative(event: String, data: String?) {
        // Events are ignored unless the current page url passes UrlUtils.isOwnWebUrl, so other
        // loaded pages get no native access.
        if (TextUtils.isEmpty(event) || !UrlUtils.isOwnWebUrl(url)) return
        Logger2.debug(TAG, " jsBridgeParma... $event...$data")
        Analytics.getInstance().trackEvent("pf", "jsb", event, "")
        //交给通用处理器
        runOnUiThread(Runnable { dispatchBridgeEvent(event, data, this) })

        //本页面处理的事件
        if (event == "universalShare") {
            // Sharing always reports "0" to the page right away.
            callJS("appShareResult", "0")
        } else if (event == "copy_to_clipboard") {
            // data must be JSON with a string "value"; if it does not parse, nothing is copied and
            // the page is not told.
            try {
                val json = JSONObject(data)
                val shareUrl = json.getString("value")
                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                //创建ClipData对象
                val clipData = ClipData.newPlainText("Label", shareUrl)
                //添加ClipData对象到剪切板中
                clipboardManager.setPrimaryClip(clipData)
            } catch (e: JSONException) {
            }
        } else if (event == "save_image") {
            try {
                val json = JSONObject(data)
                val pictureURL = json.getString("imageUrl")
                // The dialog is shown only after the url parses. On a parse error the page gets
                // "0" and no dialog is left open.
                LoadingDialogManager.getInstance().showWithMessage(fragmentManager, "下载中...")
                DownloadUtil.downloadImage(pictureURL, object : DownloadUtil.ImageCallback {
                    override fun onResult(path: String?, uri: Uri?) {
                        // The page receives the saved path as reported by DownloadUtil, and the
                        // dialog is closed in the same callback.
                        callJS("appImageResult", path)
                        LoadingDialogManager.getInstance().dismiss()
                    }
                })

            } catch (e: JSONException) {
                callJS("appImageResult", "0")
            }
        } else if (event == "web_base_vibrate") {
            AppUtils.vibrate(AppContext.getInstance().context)
        } else if (event == "activity_go_to_chat") {
            var intent = Intent(this, ChatPagerActivity::class.java)
            intent.putExtra("bot_key", "zpqy")
            // Request code 1 is passed, but no result handling for it appears in this class.
            startActivityForResult(intent, 1)
        } else if (event == "preview_image") {
            if (!TextUtils.isEmpty(data)) {
                // An empty data string shows nothing. Otherwise the preview is built on the main
                // looper, because the view work cannot run on the bridge thread.
                Handler(Looper.getMainLooper()).post { showImagePreview(data, this) }
            }
        } else if (event == "open_new_web") {
            try {
                val jsonObject = JSONObject(data)
                val url = jsonObject.getString("url")
                // Defaults used when the page omits a key. Note the lowercase "canback" key, which
                // is shared with openWebviewWithTitle.
                var backColor = ""
                var canBack = false
                var isHideBack = false
                if (jsonObject.has("backColor")) {
                    backColor = jsonObject.getString("backColor")
                }
                if (jsonObject.has("canback")) {
                    canBack = jsonObject.getBoolean("canback")
                }
                if (jsonObject.has("isHideBack")) {
                    isHideBack = jsonObject.getBoolean("isHideBack")
                }

                // A missing "url" throws before this point, and the event is then dropped with no
                // reply.
                runOnUiThread { openLandingPage(url, this, backColor, canBack, isHideBack) }
            } catch (e: JSONException) {
            }
        } else if (event == "openWebviewWithTitle") {
            try {
                val jsonObject = JSONObject(data)
                val url = jsonObject.getString("url")
                // "title" is required; without it the whole event is dropped silently.
                val title = jsonObject.getString("title")
                var canBack = false
                if (jsonObject.has("canback")) {
                    canBack = jsonObject.getBoolean("canback")
                }

                runOnUiThread { openWebViewWithTitle(url, this, title, canBack) }
            } catch (e: JSONException) {
            }
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            try {
                val jsonObject = JSONObject(data)
                // optString gives an empty string when "jump_url" is missing. Any failure, such as
                // no app to handle the view, is logged instead of thrown.
                val webLink = jsonObject.optString("jump_url")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(webLink)
                startActivity(intent)
            } catch (e: Exception) {
                Logger2.logError(TAG + " failed to open to outer browser.")
            }
        } else if (TextUtils.equals(event, "chatglm_log")) {
            try {
                val jsonObject = JSONObject(data)
                // Missing fields become empty strings, so a partial message is still passed to
                // Logger2.printLog.
                val level = jsonObject.optString("level")
                val tag = jsonObject.optString("tag")
                val msg = jsonObject.optString("msg")
                Logger2.printLog(level, tag, msg)
            } catch (e: Exception) {
                Logger2.error(TAG, "failed to print chatglm_log.", e)
            }
        } else if (event == "web_base_close") {
            finish()
        }
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    fun configWebView() {
        // Makes every @JavascriptInterface method of this activity callable from page script under
        // this bridge name.
        webView?.webView?.addJavascriptInterface(this, "ChatglmOpenJSBridge")
        webView?.webView?.settings?.javaScriptEnabled = true
        //禁用缩放
        webView?.webView?.settings?.setSupportZoom(false)
        webView?.webView?.setBackgroundColor(resources.getColor(R.color.black))
        // A fixed 100 percent text zoom keeps the page layout from following the system font size.
        webView?.webView?.settings?.textZoom = 100
        webView?.setOnReloadListener(object : AMWebview.OnReloadListener {
            override fun onSuccess() {
                // The native back bar is hidden once the page loads, because the page then
                // provides its own controls. It reappears on reload or error so the user can still
                // leave.
                backLayout?.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    webView?.isForceDarkAllowed = false
                }
            }

            override fun onReload() {
                backLayout?.visibility = View.VISIBLE
            }

            override fun onLoadError() {
                backLayout?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * data names the page's handler function and args is its payload. Both go into a single calljs
     * call, and a null or empty handler name sends nothing.
     */
    fun evaluateJavascript(data: String?, args: String?) {
        if (TextUtils.isEmpty(data)) return
        var argsInJavascript = args
        try {
            // URL-encoding keeps quotes and line breaks from breaking the quoted script string, so
            // the page must decode the payload. For example, "a b" encodes to "a+b" and then
            // becomes "a%20b". If encoding throws, args is used unencoded.
            var last = URLEncoder.encode(args, "UTF-8")
            //把空格编码出的+替换成%20
            argsInJavascript = last.replace("\\+".toRegex(), "%20")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        var code = "javascript:ChatglmOpenNativeBridge.calljs('" + data + "', '" + argsInJavascript + "')"
        webView?.getWebView()?.evaluateJavascript(code) {
            // The script's return value is deliberately discarded.
            ignoreJsResult(it)
        }
    }

    fun gotoLandActivity(url: String?, backColor: String?, canBack: Boolean, hideBack: Boolean) {
        var landUrl = url
        // If an invite code is set, it is added as a "code" query parameter. For example, "/p?a=1"
        // becomes "/p?a=1&code=" followed by the code.
        if (!TextUtils.isEmpty(AppConfig.inviteCode)) {
            val builder = Uri.parse(landUrl).buildUpon()
            builder.appendQueryParameter("code", AppConfig.inviteCode)
            landUrl = builder.build().toString()
        }
        val intent = Intent(this, ImageEditPageActivity::class.java)
        intent.putExtra("url", landUrl)
        intent.putExtra("backColor", backColor)
        intent.putExtra("canBack", canBack)
        intent.putExtra("hideBack", hideBack)
        startActivity(intent)
    }

    fun initData() {
        webView?.loadUrl(url)
    }

    fun initView() {
        webView = findViewById<AMWebview>(R.id.wv_landing_amwebview)
        rootLayout = findViewById<RelativeLayout>(R.id.ll_landing_rootview)
        backLayout = findViewById(R.id.rl_back)
        backImage = findViewById(R.id.iv_back)
        bigPhotoView = findViewById(R.id.img_big_photo)
        backLayout?.let {
            it.setOnClickListener {
                onBackClicked(this, it)
            }
        }
        configWebView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.getInstance().trackPageEnter("huodong", "huodong")
        // setTheme is called after super.onCreate but before setContentView, so the layout is
        // inflated with the night theme.
        setTheme(R.style.NightTheme)
        setContentView(R.layout.activity_imageedit_page)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Lays content under the status and navigation bars and keeps them hidden until the user
        // swipes.
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        initView()
        applyIntentArgs()
        initData()
    }

    override fun onBackPressed() {
        // Example: with canBack false, back closes the activity even when the page has history.
        // With canBack true and history present, it goes back one page.
        if (canBack && webView?.getWebView()?.canGoBack() == true) {
            webView?.getWebView()?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * 预览大图事件
         */
        private fun showImagePreview(data: String?, activity: ImageEditPageActivity) {
            try {
                Analytics.getInstance().trackClick("chatbox", "img_click")
                val jsonObject = JSONObject(data)
                val list: MutableList<String?> = ArrayList()
                // "urlList" takes precedence over "url". If neither is present, the preview opens
                // with an empty list.
                if (jsonObject.has("urlList")) {
                    val urlArray = jsonObject.getJSONArray("urlList")
                    if (urlArray != null && urlArray.length() > 0) {
                        for (i in 0..<urlArray.length()) {
                            list.add(urlArray.getString(i))
                        }
                    }
                } else if (jsonObject.has("url")) {
                    list.add(jsonObject.getString("url"))
                }
                var index = 0
                if (jsonObject.has("urlIndex")) {
                    // For example, {"urlList":["a","b"],"urlIndex":1} opens on "b". The index
                    // defaults to 0 and is not checked against the list size here.
                    index = jsonObject.getInt("urlIndex")
                }
                val map = HashMap<String, String?>()
                map["ct"] = "preview_image"
                map["ctvl"] = list.toString()
                Analytics.getInstance().trackPageView("detail", map)

                val builder = BigImagePreview.with(activity)
                    .setImageUrls(list)
                    .setIndex(index)
                    .setMode(0)
                    .setImageLoader { _, url, holder: ImageView ->
                        Glide.with(
                            holder.context
                        ).load(url).into(holder)
                    }

                val preview = builder.build()
                preview.setCallback(PreviewListener())
                // The preview is shown from the bigPhotoView found in initView.
                preview.show(
                    activity.bigPhotoView
                )
            } catch (e: JSONException) {
                // Only JSON errors are caught here; they are reported to analytics rather than to
                // the page.
                val params: MutableMap<String, String?> =
                    HashMap()
                params["ct"] = "preview_image_error"
                params["extra"] = e.toString()
                Analytics.getInstance()
                    .trackClickWithParams("detail", params)
            }
        }

        /**在新页面打开h5*/
        private fun openLandingPage(url: String?, activity: ImageEditPageActivity, backColor: String?, canBack: Boolean, hideBack: Boolean) {
            // Skips urls that StringUtils.isEmptyFlag reports, and skips calls while ClickThrottle
            // reports a throttle, so repeated taps do not stack duplicate pages.
            if (StringUtils.isEmptyFlag(url)) {
                return
            }
            if (ClickThrottle.isThrottled()) {
                return
            }
            activity.gotoLandActivity(url!!, backColor, canBack, hideBack)
        }

        /**打开标题型webview*/
        private fun openWebViewWithTitle(url: String?, context: Context, title: String?, canBack: Boolean) {
            if (StringUtils.isEmptyFlag(url)) {
                return
            }
            if (ClickThrottle.isThrottled()) {
                return
            }
            val intent = Intent(context, CWebviewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // The extra is inverted: canBack true is sent as isdelback false.
            intent.putExtra("isdelback", !canBack)
            context.startActivity(intent)
        }

        /**交给通用处理器处理桥接事件*/
        fun dispatchBridgeEvent(event: String, data: String?, activity: ImageEditPageActivity) {
            val webViewHolder = activity.webView
            NativeCallUtil.handleNativeCall(event, data, activity, webViewHolder?.webView)
        }


        //忽略js返回值
        private fun ignoreJsResult(s: String?) {

        }

        private fun onBackClicked(activity: ImageEditPageActivity, v: View?) {
            Analytics.getInstance().trackClick("activity", "event_page_exit")
            // Uses the same path as the back key, so canBack and the web history also decide what
            // the on-screen back button does.
            activity.onBackPressed()
        }

        private fun runEvaluateJavascript(activity: ImageEditPageActivity, methodName: String?, data: String?) {
            activity.evaluateJavascript(methodName, data)
        }

        private class PreviewListener : ImageActionListener {
            override fun onDismiss() {
                val params = mapOf("ct" to "preview_image_close")
                Analytics.getInstance().trackClickWithParams("detail", params)
            }
        }
    }
}
