/*
 * Gathers helpers for the big-image preview and the pages it leads to. createPhotoPreview turns a
 * JSON parameter string into a configured BigImagePreview, and that preview's image loader routes
 * back to loadImage. The two chat methods each build a JSON payload and start ChatPagerActivity
 * with it under the same bot_key extra. checkLoggedIn sends a signed-out user to the login screen
 * and reports whether the caller may go on. The object holds no state, so calls can come in any
 * order.
 */
package app.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import logging.Logger2
import imageaction.ImageActionListener
import app.util.Analytics
import app.util.AppConfig

import com.bumptech.glide.Glide
import com.torrator.qingyan.bean.bigimage.BigImageCommonData
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview
import com.torrator.qingyan.core.widget.photoview.preview.PreviewOptions
import com.torrator.qingyan.homepager.ChatPagerActivity
import com.torrator.qingyan.login.LoginActivity

import org.json.JSONException
import org.json.JSONObject

/**
 *  大图预览及相关页面跳转工具
 */
object BigImagePreviewUtil {
    // 圖片加載操作
    fun loadImage(position: Int, url: String?, imageView: ImageView) {
        // Each call starts a fresh Glide request into the view, replacing any earlier request
        // still pending on that same view.
        Glide.with(imageView.context)
            .load(url)
            .into(imageView)
    }

    /**
     * Returns true when a user is logged in; otherwise it opens the login screen from the given
     * activity and returns false, so callers should stop their action on false.
     */
    fun checkLoggedIn(activity: Activity): Boolean {
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(activity)
            return false
        }
        return true
    }

    /**
     * 根据 Prompt(引导词) 打开聊天界面
     */
    fun openChatWithInput(context: Context, inputJson: String?) {
        // Builds the payload that ChatPagerActivity reads from the bot_data extra; with org.json a
        // null inputJson removes the preInputData key instead of storing null.
        val jsonObject = JSONObject()
        jsonObject.put("assistant_id", "65a232c082ff90a2ad2f15e2")
        jsonObject.put("navigate_from", "native")
        jsonObject.put("preInputData", inputJson)

        val intent = Intent(context, ChatPagerActivity::class.java)
        intent.putExtra("bot_key", "from_tool_center_to_bot")
        intent.putExtra("bot_data", jsonObject.toString())
        context.startActivity(intent)
    }

    /**
     * 根据 imgUrl 打开聊天界面
     */
    fun openDrawChat(imgUrl: String, prompt: String?, context: Context) {
        val jsonObject = JSONObject()
        jsonObject.put("assistant_id", "668d03b2e99d661ed3c32516")
        jsonObject.put("navigate_from", "native")
        val realPromptJson = JSONObject()
        realPromptJson.put("imgUrl", imgUrl)
        if (!prompt.isNullOrEmpty()) {
            realPromptJson.put("prompt", prompt)
        }
        realPromptJson.put("source", "draw")
        // real_prompt is stored as a JSON string inside the outer object, not as a nested object,
        // so a reader must parse it twice; e.g. imgUrl "a.png" with an empty prompt gives
        // {"imgUrl":"a.png","source":"draw"} with no prompt key.
        jsonObject.put("real_prompt", realPromptJson.toString())

        val intent = Intent(context, ChatPagerActivity::class.java)
        intent.putExtra("bot_key", "from_tool_center_to_bot")
        intent.putExtra("bot_data", jsonObject.toString())
        context.startActivity(intent)
    }

    /**
     * 解析参数并创建 BigImagePreview 实例
     */
    fun createPhotoPreview(
        activity: FragmentActivity,
        params: String,
        callback: ImageActionListener
    ): BigImagePreview? {
        // Any JSONException, whether from malformed params or a field of the wrong type such as a
        // non-numeric urlIndex, is caught below, tracked, logged and turned into null.
        return try {
            val jsonObject = JSONObject(params)
            val urls = mutableListOf<String>()
            // urlList wins over url when both are present; with neither, the preview is built with
            // an empty list.
            if (jsonObject.has("urlList")) {
                val urlList = jsonObject.getJSONArray("urlList")
                for (i in 0 until urlList.length()) {
                    urls.add(urlList.getString(i))
                }
            } else if (jsonObject.has("url")) {
                urls.add(jsonObject.getString("url"))
            }

            val models = mutableListOf<String>()
            if (jsonObject.has("models")) {
                val modelsList = jsonObject.getJSONArray("models")
                for (i in 0 until modelsList.length()) {
                    models.add(modelsList.getString(i))
                }
            }

            // Index of the image shown first, 0 when absent.
            val urlIndex = if (jsonObject.has("urlIndex")) jsonObject.getInt("urlIndex") else 0
            val promptList = mutableListOf<String>()
            if (jsonObject.has("promptList")) {
                val promptArray = jsonObject.getJSONArray("promptList")
                for (i in 0 until promptArray.length()) {
                    promptList.add(promptArray.getString(i))
                }
            }
            // The opt reads never throw: missing strings become empty and missing flags become
            // false.
            val prompt = jsonObject.optString("prompt", "")
            val assistantId = jsonObject.optString("assistantId", "")
            val downloadPhotoHD = jsonObject.optBoolean("downloadHD", false)
            val showPoster = jsonObject.optBoolean("showPoster", false)
            val showShare = jsonObject.optBoolean("showShare", false)
            val showCreateSimilar = jsonObject.optBoolean("showCreate", false)
            val showWatermark = jsonObject.optBoolean("showWatermark", false)
            val showVideo = jsonObject.optBoolean("showVideo", false)
            val showImageEdit = jsonObject.optBoolean("showImageEdit", false)
            // PreviewOptions takes its flags by position, so their order here must match its
            // constructor; downloadPhotoHD goes last although it is read first.
            val photoPreview = BigImagePreview.with(activity)
                .setImageUrls(urls)
                .setModels(models)
                .setCommonData(BigImageCommonData(assistantId = assistantId))
                .setOptions(
                    PreviewOptions(
                        showPoster,
                        showShare,
                        showCreateSimilar,
                        showWatermark,
                        showVideo,
                        showImageEdit,
                        downloadPhotoHD
                    )
                )
                .setPrompt(prompt)
                .setPromptList(promptList)
                .setRealPrompt(jsonObject.optString("real_prompt"))
                .setIndex(urlIndex)
                .setImageLoader { position, url, imageView ->
                    loadImage(position, url, imageView)
                }
                .build()
            photoPreview.setCallback(callback)
            // The ctvl value is the list's text form, e.g. "[a.png, b.png]".
            Analytics.getInstance().trackPageView(
                "detail",
                mapOf(
                    "ct" to "preview_image",
                    "ctvl" to urls.toString(),
                )
            )
            photoPreview
        } catch (e: JSONException) {
            Analytics.getInstance().trackClickWithParams(
                "detail",
                mapOf(
                    "ct" to "preview_image_error",
                    "extra" to e.toString(),
                )
            )
            Logger2.error("BigImagePreviewUtil", "parseParamsAndCreatePhotoPreview json exception", e)
            null
        }
    }
}
