/*
 * Hosts a web page inside ScrollWebView and bridges it to native code in both directions. The page
 * calls callNative through the interface registered as ChatglmOpenJSBridge. Native code calls the
 * page through callJs, which evaluates a ChatglmOpenNativeBridge.calljs script. A copy request
 * arrives as an EventBus TreeItem named copy_abstract_text, and the fragment at position 0 asks
 * the page for its content. The page answers with pasteWebContentCallBack, and its content is put
 * on the clipboard. Events arrive only between onResume and onPause, while the fragment is
 * registered.
 */
package com.torrator.qingyan.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import logging.Logger2
import app.util.ToastUtils
import com.torrator.qingyan.R
import com.torrator.qingyan.TreeItem
import java.net.URLEncoder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [DataHelpDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DataHelpDetailFragment : Fragment()  {
    /**
     * Set in onCreateView, so it is null before the view exists and the JS calls below do nothing
     * then.
     */
    var webContainer: ScrollWebView? = null
    var url: String? = null
    private val urlArgKey = "url"
    private val positionArgKey = "postion"
    var position:Int? = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist but lack the position key, getInt yields 0, which replaces the -1
        // default.
        arguments?.let {
            url = it.getString(urlArgKey)
            position = it.getInt(positionArgKey)
        }
    }

    /**
     * Runs on the main thread. Only an instance whose position is 0 forwards the copy request, and
     * all other instances ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoonEvent(event: TreeItem) {
        val funcName = event.name
        if(TextUtils.isEmpty(funcName)){
            return
        }
        if(funcName == "copy_abstract_text") {
            if(position != null) {
                position?.also {
                    if (it == 0) {
                        callJs("pasteWebContent", "")
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragement_datahelper_detail, container, false)
        val webView =  view.findViewById<ScrollWebView>(R.id.datahelper_webview)
        webContainer = webView
        webContainer?.apply {
            loadUrl(url)
            setExtraParams("小助手的网络迷路了，支持手动重新加载","唉呀！小助手找不到原文了")
        }
        addJsInterface()
        return view
    }

    override fun onPause() {
        // This pairs with the register call in onResume, since EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().unregister(this)
        webContainer?.webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webContainer?.webView?.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Page script calls this on a WebView background thread, so each UI change is posted with
     * runOnUiThread.
     */
    @JavascriptInterface
    fun callNative(event: String, parameters: String?) {
        if (TextUtils.isEmpty(event)) {
            return
        }
        if (event == "pasteWebContentCallBack") {
            // Invalid JSON or a missing content field is silently ignored.
            if (!TextUtils.isEmpty(parameters)) {
                try {
                    var data = JSONObject(parameters).getString("content")
                    var context: Context? = activity
                    val cmb = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val plainText: ClipData = ClipData.newPlainText("Label", data)
                    cmb.setPrimaryClip(plainText)

                    activity?.runOnUiThread {
                        showCopySuccessToast(this)
                    }
                } catch (e: JSONException) {

                }
            }
        } else if(event == "navBarPasteButtonOpen") {
            if (!TextUtils.isEmpty(parameters)) {
                try {
                    // Any open value other than success hides the activity's copy button.
                    var data = JSONObject(parameters).getString("open")

                    val act = activity as DataHelperDetailActivity
                    act.runOnUiThread {
                        if(data == "success") {
                            act.copyButton?.visibility = View.VISIBLE
                        } else {
                            act.copyButton?.visibility = View.GONE
                        }
                    }
                } catch (e: JSONException) {

                }
            }
        } else if (TextUtils.equals(event, "chatglm_log")) {
            // Forwards the page's level, tag and msg fields to Logger2, and missing fields become
            // empty strings.
            try {
                val jsonObject = JSONObject(parameters)
                Logger2.info(jsonObject.optString("level"), jsonObject.optString("tag"), jsonObject.optString("msg"))
            } catch (e: Exception) {
                Logger2.error(TAG, "failed to print chatglm_log.", e)
            }
        } else if (TextUtils.equals(event, "web_base_open_with_browser")) {
            requireActivity().runOnUiThread { openJumpUrl(parameters) }
        }
    }

    private fun openJumpUrl(parameters: String?) {
        try {
            // optString yields an empty string when jump_url is absent, and a failing
            // startActivity is caught and logged.
            val url = JSONObject(parameters).optString("jump_url")
            if (context == null) return

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            Logger2.error(TAG, "failed to open jump url.", e)
        }
    }

    private fun onJsResult(res: String?) {

    }

    fun callJs(event: String, parameter: String) {
        if (TextUtils.isEmpty(event)) {
            return
        }
        var parameter = parameter
        try {
            // URLEncoder writes spaces as +, so each + is turned into %20; for example, "a b"
            // becomes "a%20b". Encoding also escapes apostrophes, which keeps the value inside the
            // quoted literal. If encoding fails, the raw text is sent.
            parameter = URLEncoder.encode(parameter, "UTF-8").replace("\\+".toRegex(), "%20")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val js = "javascript:ChatglmOpenNativeBridge.calljs('$event', '$parameter')"
        // The script's return value is passed to onJsResult.
        webContainer?.webView?.evaluateJavascript(js) { s: String? -> onJsResult(s) }
    }
    fun addJsInterface() {
        webContainer?.webView?.addJavascriptInterface(this, "ChatglmOpenJSBridge")
    }
    companion object {
        val TAG: String = "DataHelpDetailFragment"

        private fun showCopySuccessToast(fragment: DataHelpDetailFragment) {

                ToastUtils.showToastOnMain(fragment.activity, "复制成功")

        }

        /**
         * param1 is the page URL, and param2 is the position that decides whether this instance
         * answers copy events.
         */
        fun newInstance(param1: String, param2: Int) =
            DataHelpDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(urlArgKey, param1)
                    putInt(positionArgKey, param2)
                }
            }
    }
}
