/*
 * Shows captured question pages full screen in a swipeable pager. The pages come from one of two
 * sources: a list of URLs passed in the intent, or the live list held in CaptureStore
 * (state-holder mode). onCreate reads the intent extras before building views, because layout,
 * adapters and the list observer all depend on useStateHolder. In state-holder mode, selectedIndex
 * is the state shared by all methods. The page indicator, OCR overlay and delete flow re-read
 * CaptureStore.listFlow().value against it. Deleting or sending a bridge event writes back to
 * CaptureStore, and the observer then refreshes or closes the screen.
 */
package com.torrator.qingyan

import fp.CameraTracker
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.dialog.CustomDialog
import app.home.NetworkUtils
import app.home.ScreenUtils
import app.util.AppContext
import app.util.Analytics
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
import binding.QuestionPreviewBinding
import app.camera3.CameraMode
import app.camera3.parseCameraMode
import capture.CaptureEvent
import capture.CaptureStore
import com.torrator.qingyan.bean.OcrStatus
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.camera.R
import com.torrator.qingyan.core.widget.R as WidgetR
import com.torrator.qingyan.core.widget.photoview.preview.PhotoPagerAdapter
import com.torrator.qingyan.core.widget.photoview.preview.PhotoView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Only one of the two adapters is ever created, chosen once from the launch intent.
 */
class QuestionPreviewActivity : BaseAppCompatActivity() {

    private lateinit var binding: QuestionPreviewBinding
    /**
     * Set only when pages come from the intent URLs; stays null in state-holder mode.
     */
    private var photoAdapter: PhotoPagerAdapter? = null
    /**
     * Set only in state-holder mode; the list observer pushes each new list into it.
     */
    private var imageAdapter: ImagePagerAdapter? = null
    /**
     * Zero-based position of the shown page, also used as the view tag when looking up the page's
     * PhotoView. The list observer clamps it to the last index when the list shrinks.
     */
    private var selectedIndex: Int = 0
    /**
     * Null in state-holder mode, where pageCount reads the size from CaptureStore instead.
     */
    private var urls: List<String>? = null
    private var useStateHolder: Boolean = false
    /**
     * Kept as this default when the intent carries no "camera_mode" extra.
     */
    private var cameraMode: CameraMode = CameraMode.CaptureMultiPartMode

    private val seenItems = mutableSetOf<Any>()

    companion object PreviewLauncher {

        // The URL list is copied into an ArrayList because the intent extra API takes that type.
        // The index is passed through unchecked.
        fun start(context: Context, urls: List<String>, index: Int, cameraMode: String) {
            val intent = Intent(context, QuestionPreviewActivity::class.java)
            intent.putStringArrayListExtra("key_urls", ArrayList(urls))
            intent.putExtra("key_selected_index", index)
            intent.putExtra("camera_mode", cameraMode)
            intent.putExtra("key_use_state_holder", false)
            context.startActivity(intent)
        }

        /**
         * 使用状态持有者模式启动，图片列表从 CaptureStore 获取。
         */
        fun startWithStateHolder(context: Context, index: Int, cameraMode: String) {
            // No URL extra is sent, so the pager snapshots CaptureStore's list when it is built.
            val intent = Intent(context, QuestionPreviewActivity::class.java)
            intent.putExtra("key_selected_index", index)
            intent.putExtra("camera_mode", cameraMode)
            intent.putExtra("key_use_state_holder", true)
            context.startActivity(intent)
        }

    }

    /**
     * Keys must match those written by the two launcher methods. The method has to run before
     * initView, which reads useStateHolder and selectedIndex.
     */
    private fun readIntentExtras() {
        @Suppress("DEPRECATION")
        urls = intent.getStringArrayListExtra("key_urls")
        selectedIndex = intent.getIntExtra("key_selected_index", 0)
        useStateHolder =intent.getBooleanExtra("key_use_state_holder", false)
        intent.getStringExtra("camera_mode")?.let { mode ->
            cameraMode = mode.parseCameraMode()
        }
        // Reports the resolved mode, so an unparseable or absent extra is reported as the default.
        CameraTracker.onPreviewShow(cameraMode)
    }

    private fun setupPager() {
        if (useStateHolder) {
            // The adapter starts from the list as it is now; later changes reach it only through
            // updateItems in observeCaptureList. Item callbacks are marshalled to the main thread
            // because the handler finishes the activity.
            imageAdapter = ImagePagerAdapter(CaptureStore.listFlow().value)  { event, targetUri ->
                this.runOnUiThread {
                    handleItemJsBridge(event, targetUri)
                }
            }

            binding.viewPager.adapter = imageAdapter
        } else {
            photoAdapter = PhotoPagerAdapter(urls)
            binding.viewPager.adapter = photoAdapter
        }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A missing connection only shows a toast; the page change still proceeds.
                if(!NetworkUtils.isNetworkConnected(AppContext.getInstance().context)){
                    ToastUtils.showToastAsync("网络错误，请检查网络设置")
                }
                // The previous page is looked up before selectedIndex is overwritten, so the zoom
                // is reset on the page being left, not the new one.
                val page: View? = binding.viewPager.findViewWithTag(selectedIndex)
                val photoView = page?.findViewById<PhotoView>(WidgetR.id.photoView)
                photoView?.resetZoom()
                selectedIndex = position
                updatePageIndicator()
                updateOcrOverlay()
            }
        })

        // The indicator and overlay are refreshed directly as well, so they reflect the initial
        // position even if no selection callback fires.
        binding.viewPager.setCurrentItem(selectedIndex)
        updatePageIndicator()
        updateOcrOverlay()
    }

    /**
     * URL mode has no OCR state, so the overlay is always hidden there.
     */
    private fun updateOcrOverlay() {
        if (!useStateHolder) {
            binding.flOcrOverlay.visibility = View.GONE
            return
        }
        val entry = currentEntry()
        // The status is null when no entry exists at selectedIndex; that case is treated like
        // Success.
        when (entry?.ocrStatus) {
            OcrStatus.Pending, OcrStatus.Retrying -> {
                // 展示蒙层 + loading，拦截缩放
                binding.flOcrOverlay.visibility = View.VISIBLE
                binding.progressBar.visibility = View.VISIBLE
                binding.tvOcrOverlay.text = getString(R.string.camera_ocr_status_recognizing_overlay)
                setPhotoViewEnabled(false)
            }
            OcrStatus.Failed -> {
                // 无蒙层，允许缩放
                binding.flOcrOverlay.visibility = View.GONE
                setPhotoViewEnabled(true)
            }
            OcrStatus.Success, null -> {
                binding.flOcrOverlay.visibility = View.GONE
                setPhotoViewEnabled(true)
            }
        }
    }


    /**
     * Shows a 1-based position: selectedIndex 2 with 5 pages formats the string with 3 and 5.
     */
    private fun updatePageIndicator() {
        val total = pageCount()
        binding.tvPageIndex.text = getString(R.string.camera_page_indicator, selectedIndex + 1, total)
    }

    /**
     * @description:  找出删除目标index（localUri、pageUrl 或 pageId 任一匹配即可；均无则退回 originalIndex，越界返回 -1）
     **/
    private fun findIndex(
        list: List<OnceCaptureOutputData>,
        data: OnceCaptureOutputData,
        originalIndex: Int
    ): Int {
        // Matching by identity handles a list that shifted while the dialog was open. For example,
        // if an earlier page was removed, the same localUri is now one index lower. Null fields
        // never match, so an entry with all three null always falls back to originalIndex.
        var targetIndex = list.indexOfFirst { s ->
            (data.localUri != null && data.localUri == s.localUri) ||
                    (data.pageUrl != null && data.pageUrl == s.pageUrl) ||
                    (data.pageId != null && data.pageId == s.pageId)
        }
        if (targetIndex < 0) {
            // The fallback is used only if still in range: originalIndex 4 in a 3-item list gives
            // -1.
            targetIndex = if (originalIndex in list.indices) originalIndex else -1
        }
        return targetIndex
    }

    /**
     * 删除确认弹窗
     **/
    private fun showDeleteConfirmDialog() {

        // Snapshotting the index and entry now lets the positive handler target the page that was
        // shown when the dialog opened, even if the list changes before confirmation.
        val capturedIndex = selectedIndex
        val capturedEntry = currentEntry()

        // Null in URL mode or when selectedIndex is beyond the current list.
        if (capturedEntry == null) {
            Logger2.warn(
                "QuestionPreviewActivity",
                "showDeleteConfirmDialog: no entry at index=$capturedIndex, skip"
            )
            return
        }

        val capturedLocalUri = capturedEntry.localUri
        val capturedPageUrl = capturedEntry.pageUrl
        Logger2.debug(
            "QuestionPreviewActivity",
            "showDeleteConfirmDialog index=$capturedIndex localUri=$capturedLocalUri pageUrl=$capturedPageUrl"
        )

        CustomDialog(this).build()
            .setMessage(getString(R.string.camera_preview_delete_confirm_msg))
            .setNegativeButton(
                getString(R.string.camera_preview_delete_confirm_cancel),
                R.color.camera_text_b1
            ){
                Logger2.debug(
                    "QuestionPreviewActivity",
                    "delete dialog cancelled"
                )
            }
            .setPositiveButton(
                getString(R.string.camera_preview_delete_confirm_ok),
                R.color.camera_115CF0
            ) {
                try {
                    // The list is re-read at confirmation time, since it may differ from the one
                    // seen when the dialog opened.
                    val currentList = CaptureStore.listFlow().value
                    val targetIndex = findIndex(currentList, capturedEntry, capturedIndex)
                    if (targetIndex < 0) {
                        Logger2.warn(
                            "QuestionPreviewActivity",
                            "delete confirmed but entry not found in list: capturedIndex=$capturedIndex listSize=${currentList.size}"
                        )
                        return@setPositiveButton
                    }

                    // The removal updates CaptureStore's list; observeCaptureList then clamps the
                    // index, or closes the screen if the list is now empty.
                    CaptureStore.removeAt(targetIndex)
                    ToastUtils.showToastAsync(getString(R.string.camera_preview_delete_success_toast))

                    Logger2.debug(
                        "QuestionPreviewActivity",
                        "delete confirmed: removed targetIndex=$targetIndex"
                    )
                } catch (e: Throwable) {
                    // Any failure is logged and swallowed, so a delete error does not crash the
                    // activity.
                    Logger2.error(
                        "QuestionPreviewActivity",
                        "delete positive handler error",
                        e
                    )
                }
            }
            .show()
    }

    private fun initListener() {
        binding.ivReturn.throttleClick {
            finish()
        }
        // 添加删除点击事件监听器
        binding.ivDeleteCurrent.throttleClick{
            try {
                // initView hides this icon in URL mode, so reaching here without the state holder
                // is only logged.
                if (!useStateHolder) {
                    Logger2.warn(
                        "QuestionPreviewActivity",
                        "ivDeleteCurrent clicked but useStateHolder=false"
                    )
                    return@throttleClick
                }

                val latest = CaptureStore.listFlow().value
                Logger2.debug(
                    "QuestionPreviewActivity",
                    "ivDeleteCurrent click currentIndex=$selectedIndex listSize=${latest.size}"
                )

                // The bounds are checked against the latest list because the store may have shrunk
                // since the last refresh.
                if (selectedIndex < 0 || selectedIndex >= latest.size) {
                    Logger2.warn(
                        "QuestionPreviewActivity",
                        "ivDeleteCurrent clicked but index out of range: $selectedIndex / ${latest.size}"
                    )
                    return@throttleClick
                }

                showDeleteConfirmDialog()

            } catch (t: Throwable) {
                Logger2.error(
                    "QuestionPreviewActivity",
                    "ivDeleteCurrent click handler error",
                    t
                )
            }

        }
    }

    //初始化view状态
    private fun initView(){
        // The height is read now but applied in a posted block, after the view is laid out and its
        // layout params are set.
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        binding.flTop.post {
            val lp = binding.flTop.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = statusBarHeight
            binding.flTop.layoutParams = lp
        }
        // 仅在使用状态持有者时显示删除图标
        binding.ivDeleteCurrent.visibility = if (useStateHolder) View.VISIBLE else View.GONE
        // 设置 ViewPager 适配器
        setupPager()
    }


    /**
     * Order matters: the binding must exist before anything touches views, and readIntentExtras
     * must precede initView and the observer check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QuestionPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupFullscreenShow()
        readIntentExtras()
        initView()
        initListener()
        if (useStateHolder) {
            // The observer runs only in state-holder mode; URL mode never changes after launch.
            observeCaptureList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupFullscreenShow() {
        // 先清可能残留的透明状态栏标志
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // 布局延伸到状态栏区域，内容可进入状态栏
        val decor = window.decorView
        // The layout extends under the status bar, and the navigation bar is hidden in sticky
        // immersive mode, so a swipe reveals the bars only briefly. This is why initView pushes
        // the top bar down by the status bar height.
        decor.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // 设置状态栏颜色为透明
        window.statusBarColor = Color.TRANSPARENT
        WindowUtils.setLightStatusBarEnabled(window, false)
    }


    /**
     * 启用/禁用当前页 PhotoView 的缩放。
     */
    private fun setPhotoViewEnabled(enabled: Boolean) {
        // Does nothing if the current page view is not instantiated yet, since each lookup step is
        // null-safe.
        val page: View? = binding.viewPager.findViewWithTag(selectedIndex)
        val photoView = page?.findViewById<PhotoView>(WidgetR.id.photoView)
        photoView?.attacher?.setZoomable(enabled)
    }

    /**
     * 获取当前索引对应的条目（仅状态持有者模式）。
     */
    private fun currentEntry(): OnceCaptureOutputData? {
        // Reads the store directly, so the result reflects removals even before the observer has
        // run.
        if (!useStateHolder) return null
        val all = CaptureStore.listFlow().value
        return all.getOrNull(selectedIndex)
    }

    private fun pageCount(): Int {
        return if (useStateHolder) {
            CaptureStore.listFlow().value.size
        } else {
            // Zero pages when URL mode was started without a list.
            urls?.size ?: 0
        }
    }

    private fun handleItemJsBridge(
        event: String,
        targetUri: Uri?
    ) {
        Logger2.debug(
            "QuestionPreviewActivity",
            "item jsBridge event=$event targetUri=$targetUri"
        )
        // Every event is tracked, including ones that have no branch below.
        Analytics.getInstance().trackEvent(
            "pf", "jsb", event, "preview_error_item"
        )
        when (event) {
            "goto_photo_single_problem" -> {
                // With a null Uri, the event is ignored and the screen stays open.
                targetUri?:return // 防止Uri空指针异常情况
                // The success event carries the chosen Uri back through CaptureStore before the
                // screen closes.
                CaptureStore.emit(CaptureEvent.CaptureSuccess(targetUri))
                finish()
            }
            "pick_picture_from_album" -> {
                targetUri?:return
                // Album picking is reported as CaptureFailure with the Uri, then the preview
                // closes.
                CaptureStore.emit(CaptureEvent.CaptureFailure(targetUri))
                finish()
            }
            "close_single_problem_error_dialog"->{
            }
        }

    }

    /**
     * @description:  监听拍摄列表变化，列表为空时关闭页面，否则刷新适配器与页面状态
     **/
    private fun observeCaptureList() {
        // Collection is tied to the activity's lifecycle scope. collectLatest would cancel an
        // unfinished block when a newer list arrives.
        lifecycleScope.launch {
            CaptureStore.listFlow().collectLatest { list ->

                if (list.isEmpty()) {
                    // An empty list, for example after deleting the only page, closes the preview.
                    finish()
                    return@collectLatest
                }
                // Clamps after a shrink: with index 3 in a 4-item list, deleting leaves size 3 and
                // index 2.
                if (selectedIndex >= list.size) {
                    selectedIndex = list.size - 1
                }
                imageAdapter?.updateItems(list)
                // Jumps without animation so the pager matches the clamped index immediately.
                binding.viewPager.setCurrentItem(selectedIndex, false)
                updatePageIndicator()
                updateOcrOverlay()
            }
        }
    }


}
