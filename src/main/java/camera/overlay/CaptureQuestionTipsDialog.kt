/*
 * Bottom dialog that explains a failed capture by loading an error web page chosen by errorCode
 * and lets that page drive the next step through a JavaScript bridge. onCreate builds the view,
 * blocks cancelling for multi-page correction, sizes the window, loads the page and sends one
 * analytics show event chosen by failure type. Page calls arrive in callNative, are tracked, and
 * are moved onto a main-thread coroutine scope where handleEvent runs. dismiss cancels that scope
 * so later page events are dropped. The image uri passed in is handed back unchanged to whichever
 * callback the page selects.
 */
package camera.overlay

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import fp.CameraTracker
import app.camera3.CameraMode
import app.home.ScreenUtils
import logging.Logger2
import app.util.Analytics
import app.util.ApiUrls
import app.util.clipToRoundedOutline
import binding.CaptureQuestionTipsBinding
import com.torrator.qingyan.camera.R
import kotlin.math.min
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CaptureQuestionTipsDialog(
    context: Context,
    private val mode: CameraMode,
    private val isAiTeacherFail: Boolean = false,
    private val errorCode: Int = -9999,
    private val imageUri: Uri? = null,
    private val onPhotoSingleProblem: ((Uri?) -> Unit)? = null,
    private val onPickAlbum: ((Uri?) -> Unit)? = null,
) : Dialog(context, R.style.BottomDialog) {

    private lateinit var binding: CaptureQuestionTipsBinding
    private val scope = MainScope()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CaptureQuestionTipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCancelableByMode()
        setupWindow()
        setupWebView()

        // Exactly one of three show events is sent: an AI teacher failure wins over the mode, and
        // only the two correction modes use the correction event.
        if (isAiTeacherFail) {
            Analytics.getInstance().trackPageEnter("voicecall", "AIteacher_cam_fail")
        } else if (mode == CameraMode.CorrectMultiPageMode || mode == CameraMode.CorrectWholePageMode) {
            CameraTracker.onCorrectionFailedShow(mode)
        } else {
            CameraTracker.onExamFailedShow(mode)
        }
        if (errorCode == -201) {
            CameraTracker.onCameraDemoWindowShow()
        }
    }


    private fun setupWindow() {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val screenHeight = ScreenUtils.getScreenHeight(context)

        // Error -201 gets 85% of the screen width, capped by 65% of the screen height plus 182 dp,
        // and other codes get 67% of the width. On a 1080 by 2340 screen at density 3 that is
        // min(918, 2067) = 918 px versus 723 px.
        val height = when (errorCode) {
            -201 -> min(
                (screenWidth * 0.85f),
                screenHeight * 0.65f + ScreenUtils.dp2px(182f)
            )

            else -> (screenWidth * 0.67f)
        }
        window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = height.toInt()
            setBackgroundDrawable(null)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    private fun setupWebView() {
        // The dialog itself is exposed to page script, so only its methods marked with
        // JavascriptInterface can be called from the page.
        binding.webview.webView.addJavascriptInterface(this, "ChatglmOpenJSBridge")
        binding.webview.loadUrl(buildUrl())
        binding.webview.clipToRoundedOutline(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
            )
        )
    }

    private fun buildUrl(): String {
        val base = ApiUrls.getErrorUrl(errorCode)
        return if (!mode.isMultiPageCorrection()) {
            base!!
        } else {
            // Adds the multiple flag with "&" when the base already carries a query, and otherwise
            // starts a query with "?".
            val separator = if (base!!.contains("?")) "&" else "?"
            "$base${separator}multiple=1"
        }
    }

    private fun setCancelableByMode() {
        if (mode.isMultiPageCorrection()) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun dismiss() {
        super.dismiss()
        scope.cancel()
    }


    /**
     * Page script calls this on a WebView background thread rather than the main thread, which is
     * why the work is moved into scope before it touches the dialog.
     */
    @JavascriptInterface
    fun callNative(event: String, param: String) {
        Logger2.info(TAG, " jsBridgeParma... $event...$param")
        val reportName = "capture_question_tips_dialog"
        Analytics.getInstance().trackEvent("pf", "jsb", event, reportName)
        if (TextUtils.isEmpty(event)) {
            Logger2.warn(TAG, " callNative called, event:$event")
            return
        }
        scope.launch {
            handleEvent(event, param)
        }
    }

    private fun handleEvent(event: String, param: String) {
        // Event names other than the three constants are ignored.
        when (event) {
            GOTO_PHOTO_SINGLE_PROBLEM -> {
                // Cancelling the scope inside dismiss does not interrupt this non-suspending
                // block, so the callback below still runs.
                dismiss()
                onPhotoSingleProblem?.invoke(imageUri)
            }

            CLOSE_SINGLE_PROBLEM_ERROR_DIALOG -> {
                dismiss()
            }

            PICK_PICTURE_FROM_ALBUM -> {
                dismiss()
                onPickAlbum?.invoke(imageUri)
            }

            else -> {}
        }

    }

    companion object {

        private const val TAG = "CaptureQuestionTipsDialog"
        private const val GOTO_PHOTO_SINGLE_PROBLEM = "goto_photo_single_problem"
        private const val CLOSE_SINGLE_PROBLEM_ERROR_DIALOG = "close_single_problem_error_dialog"
        private const val PICK_PICTURE_FROM_ALBUM = "pick_picture_from_album"
    }
}
