/*
 * Supplies ViewPager pages for a list of captured items, each showing the captured image and, when
 * recognition failed, an error page in a web view. instantiateItem builds a PageViewHolder, whose
 * constructor inflates the page, attaches it to the container and starts the image load. The
 * holder itself is the page key, matched back to its view in isViewFromObject. destroyItem calls
 * release before removing the view, so the Glide request, the JavaScript interface and the web
 * view are torn down. Each page's JsBridge passes calls from the page's script to the shared
 * onItemJsBridge action, together with that page's localUri.
 */
package com.torrator.qingyan

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import callback.CoroutineAction
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.torrator.qingyan.bean.OcrStatus
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.core.webview.AMWebview
import com.torrator.qingyan.core.widget.photoview.preview.PhotoView
import logging.Logger2
import app.home.ScreenUtils
import app.util.ApiUrls
import app.util.clipToRoundedOutline
import com.torrator.qingyan.camera.R as CameraR
import com.torrator.qingyan.core.widget.R as WidgetR

class ImagePagerAdapter(
    initialItems: List<OnceCaptureOutputData>,
    private val onItemJsBridge : CoroutineAction ,
) : PagerAdapter() {

    /**
     * The items are copied into a private mutable list, so updateItems can replace the contents
     * without touching the caller's list.
     */
    private val items = ArrayList(initialItems)

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page matches only when the key is a holder and the view is exactly that holder's root
        // view.
        return `object` is PageViewHolder && view == `object`.rootView
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        // The holder adds its root view to the container in its own init, so nothing more is added
        // here; the holder is returned as the page key.
        return PageViewHolder(item, container, position,onItemJsBridge)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast relies on instantiateItem returning a PageViewHolder for every page.
        val holder = `object` as PageViewHolder
        // 在这里解绑 / 清空数据引用
        holder.release()
        container.removeView(holder.rootView)
    }

    fun updateItems(newItems: List<OnceCaptureOutputData>) {
        items.clear()
        items.addAll(newItems)
        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy every
        // existing page and instantiate each one again from the new list.
        notifyDataSetChanged()
    }

    /**
     * No page survives a data change, even when its item is unchanged.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * Builds and fills one page in its constructor, and owns that page's Glide target and web view
     * until release.
     */
    class PageViewHolder(item: OnceCaptureOutputData, container: ViewGroup, pagePosition : Int ,onItemJsBridge: CoroutineAction) {

        val rootView: View = LayoutInflater.from(container.context)
            .inflate(CameraR.layout.item_question_preview, container, false)

        private val photoView: PhotoView = rootView.findViewById(WidgetR.id.photoView)
        private val loadingView: ProgressBar = rootView.findViewById(WidgetR.id.loading)
        private val errorTipsContainer : FrameLayout = rootView.findViewById(CameraR.id.errorTipsContainer)
        private val webView : AMWebview = rootView.findViewById(CameraR.id.amWebViewErrorTips)
        private val jsBridge : JsBridge
        /**
         * Kept so that release can cancel the load and free the bitmap through Glide.
         */
        private var imageTarget: CustomTarget<Bitmap>? = null
        /**
         * Set only by onLoadFailed; it stops the delayed check from showing the spinner after a
         * failure.
         */
        private var loadFailed = false

        init {
            container.addView(rootView)
            rootView.setTag(pagePosition)
            photoView.scaleType = ImageView.ScaleType.FIT_CENTER
            var params = photoView.layoutParams as RelativeLayout.LayoutParams
            // Failed items get no bottom margin. All other items reserve 98dp below the image,
            // converted with the system display metrics (294px at density 3).
            var bottomSpace = if (item.ocrStatus == OcrStatus.Failed) {
                0
            } else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98f, Resources.getSystem().displayMetrics).toInt()
            params.bottomMargin = bottomSpace
            photoView.layoutParams = params

            // Zoom is on in every status except Pending and Retrying; if attacher is null, nothing
            // is set.
            photoView.attacher?.setZoomable(item.ocrStatus != OcrStatus.Pending && item.ocrStatus !=OcrStatus.Retrying)

            loadingView.setVisibility(View.GONE)
            // The spinner appears only if, 100ms later, no drawable is set and the load has not
            // failed, so fast loads never flash it.
            photoView.postDelayed({
                if (photoView.drawable == null && !loadFailed) {
                    loadingView.setVisibility(View.VISIBLE)
                }
            }, 100)

            // A local file takes precedence over the remote page URL; when both are null, only a
            // warning is logged.
            val imageSource = item.localUri ?: item.pageUrl
            if (imageSource != null) {
                photoView.setVisibility(View.VISIBLE)
                imageTarget = Glide.with(photoView.context)
                    .asBitmap()
                    .load(imageSource)
                    .listener(PageLoadListener(imageSource))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            photoView.setImageSize(resource.width, resource.height)
                            photoView.setImageBitmap(resource)

                            loadingView.setVisibility(View.GONE)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            loadFailed = true
                            loadingView.setVisibility(View.GONE)
                        }

                        // Glide calls this when the request is cleared, for example from release;
                        // the view drops the bitmap so it no longer draws a resource Glide may
                        // reuse.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            photoView.setImageDrawable(placeholder)
                        }
                    })
            } else {
                Logger2.warn(
                    "HolderImagePagerAdapter",
                    "HolderViewHolder no image source: localUri=${item.localUri} pageUrl=${item.pageUrl} status=${item.ocrStatus}",
                )
            }
            // A bridge is created and registered for every page, whatever its status; release
            // removes it under the same name.
            jsBridge = JsBridge(item.localUri,onItemJsBridge)
            webView.webView.addJavascriptInterface(jsBridge, "ChatglmOpenJSBridge")
            if( item.ocrStatus == OcrStatus.Failed){
                // A missing error code falls back to -9999 before the error URL is built.
                showErrorTips(container.context,item.ocrErrorCode?:-9999)
            } else{
                errorTipsContainer.setVisibility(View.GONE)
            }
        }

        /**
         * Removes the interface and clears the image request before destroying the web view; the
         * adapter builds a fresh holder for any later instantiateItem.
         */
        fun release() {
            webView.webView.removeJavascriptInterface("ChatglmOpenJSBridge")
            imageTarget?.let { Glide.with(photoView.context).clear(it) }
            imageTarget = null
            webView.webView.destroy()
            rootView.setTag(null)
        }

        fun showErrorTips(context : Context ,ocrErrorCode: Int){
            // The tips panel takes 67% of the screen height, for example 1340px on a 2000px-tall
            // screen.
            val tipsHeight = (ScreenUtils.getScreenHeight(context)*0.67f).toInt()
            val params = errorTipsContainer.layoutParams
            params.height = tipsHeight
            errorTipsContainer.layoutParams = params
            webView.clipToRoundedOutline(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics))
            val baseUrl = ApiUrls.getErrorUrl(ocrErrorCode)
            // When the URL already has a query string, multiple=1 is appended as a further
            // parameter; otherwise it becomes the first one. For example, base?a=1 becomes
            // base?a=1&multiple=1, and base becomes base?multiple=1.
            val finalUrl = if (baseUrl.contains("?")) {
                "$baseUrl&multiple=1"
            } else {
                "$baseUrl?multiple=1"
            }
            webView.loadUrl(finalUrl)
            errorTipsContainer.setVisibility(View.VISIBLE)
        }

        /**
         * Only logs failures; both callbacks return false, so Glide still delivers the result to
         * the page's CustomTarget.
         */
        class PageLoadListener(
            private val localUri: Any?,
        ) : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean,
            ): Boolean {
                Logger2.errorWithThrowable("HolderImagePagerAdapter", "Glide load failed for $localUri", e)
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                return false
            }
        }
    }
    /**
     * callNative runs on the WebView's JavaScript bridge thread, not the main thread, when the
     * page's script calls it; it forwards the message and this page's localUri to the callback.
     */
    class JsBridge(val localUri: Uri? , val callback: CoroutineAction){
        @JavascriptInterface
        fun callNative(message: String, params: String) {
            // 在JS调用此方法时，会执行这里的代码
            callback.invoke(message,localUri)
        }
    }

}
