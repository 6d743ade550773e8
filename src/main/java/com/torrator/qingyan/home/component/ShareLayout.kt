/*
 * Runs a horizontal share bar. A select-all toggle reports the selection to the ShareCallback in
 * depend, and four share targets each call ShareHelper with the activity found from this view's
 * context. isSelectedAll is the only shared state: taps flip it, and updateState can overwrite it
 * so the icon follows the caller's selection. setShareItemsEnabled dims and disables the share
 * targets but never the select-all toggle. Errors from a share attempt go back through
 * depend.onShareResult.
 */
package com.torrator.qingyan.home.component

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ShareLayoutBinding
import com.torrator.qingyan.R
import app.util.ShareUtil
import share.ShareCallback
import app.chat.util.ShareHelper
import app.util.ActivityChecker
import app.util.Analytics
import app.util.throttleClick
class ShareLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates the bar's child views into this layout itself rather than into a separate
     * container.
     */
    private val binding = ShareLayoutBinding.inflate(LayoutInflater.from(context), this)

    /**
     * While null, select-all still flips its icon but notifies no one, and the mini program gets
     * an empty title.
     */
    var depend: ShareCallback? = null
    /**
     * Starts false and mirrors the check icon; the next select-all tap reverses from this value.
     */
    private var isSelectedAll = false

    init {
        orientation = HORIZONTAL
        // Sets padding as left 15dp and top, right and bottom 20dp using the system display
        // density, so a density of 3 gives 45, 60, 60 and 60 px.
        setPadding(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
            ).toInt()
        )
        // Listeners are attached once here; calling initClickListeners again replaces them on the
        // same views.
        initClickListeners()
    }

    fun initClickListeners() {
        binding.shareAllLayout.throttleClick {
            // Reads the state before the toggle, so a tap while all are selected logs a cancel and
            // reports false.
            if (isSelectedAll) {
                Analytics.getInstance()
                    .trackClickWithParams(
                        "share", mapOf(
                            "ct" to "select_all_cancel",
                            "pds" to "index_glm4"
                        )
                    )
                depend?.onSelectAll(false)
            } else {
                Analytics.getInstance()
                    .trackClickWithParams(
                        "share", mapOf(
                            "ct" to "select_all",
                            "pds" to "index_glm4"
                        )
                    )
                depend?.onSelectAll(true)
            }
            // Flips only after the callback has run; updateSelectAllIcon then stores the same
            // value again and swaps the icon.
            isSelectedAll = !isSelectedAll
            updateSelectAllIcon(isSelectedAll)
        }

        binding.shareMomentLayout.throttleClick {
            val activity = ActivityChecker.findActivity(context)
            ShareHelper.shareChatLink(activity, true, false, false, resultListener())
        }

        binding.shareWechatLayout.throttleClick {
            val activity = ActivityChecker.findActivity(context)
            // Falls back to an empty title when depend is null or title() returns null.
            ShareHelper.shareMiniProgram(activity, depend?.title() ?: "", resultListener())
        }

        binding.shareImageLayout.throttleClick {
            val activity = ActivityChecker.findActivity(context)
            ShareHelper.shareAsImage(activity, resultListener())
        }

        binding.shareLinkLayout.throttleClick {
            val activity = ActivityChecker.findActivity(context)
            ShareHelper.shareChatLink(activity, false, true, false, resultListener())
        }
    }

    private fun updateSelectAllIcon(isSelectAll: Boolean) {
        // Stores the flag so that a state pushed in by updateState also sets which way the next
        // tap toggles.
        isSelectedAll = isSelectAll
        if (isSelectAll) {
            binding.shareAllIcon.setImageResource(R.drawable.icon_share_check)
        } else {
            binding.shareAllIcon.setImageResource(R.drawable.icon_share_uncheck)
        }
    }

    fun setShareItemsEnabled(enabled: Boolean) {
        if (enabled) {
            binding.shareContentLayout.alpha = 1f
            binding.shareMomentLayout.isEnabled = true
            binding.shareWechatLayout.isEnabled = true
            binding.shareImageLayout.isEnabled = true
            binding.shareLinkLayout.isEnabled = true
        } else {
            // Only the content container fades to 0.3 alpha; shareAllLayout keeps full opacity and
            // stays clickable.
            binding.shareContentLayout.alpha = 0.3f
            binding.shareMomentLayout.isEnabled = false
            binding.shareWechatLayout.isEnabled = false
            binding.shareImageLayout.isEnabled = false
            binding.shareLinkLayout.isEnabled = false
        }
    }

    // The share items are disabled while isUnable is true.
    fun updateState(isSelectAll: Boolean, isUnable: Boolean) {
        updateSelectAllIcon(isSelectAll)
        setShareItemsEnabled(!isUnable)
    }

    /**
     * ShareHelper reports each outcome through onError(type, result), which goes on to the
     * page as onShareResult.
     */
    private fun resultListener() = object : ShareUtil.ShareListener {
        // Each click builds a new listener; only errors reach depend, while success, cancel and
        // ready are dropped.
        override fun onShareSuccess() {}

        override fun onError(errorCode: String?, errorMessage: String?) {
            depend?.onShareResult(errorCode, errorMessage)
        }

        override fun onCancel() {}

        override fun onReady() {}
    }
}
