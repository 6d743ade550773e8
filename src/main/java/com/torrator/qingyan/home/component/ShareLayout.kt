package com.torrator.qingyan.home.component

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ShareLayoutBinding
import com.torrator.qingyan.R
import sharecomponent.ShareCallback
import app.chat.util.ShareHelper
import app.util.ActivityChecker
import app.util.AnalyticsReporter
import util.setDebouncedClick

class ShareLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ShareLayoutBinding.inflate(LayoutInflater.from(context), this)

    /**
     * While this is null, select-all changes and share results are dropped, and the mini-program
     * title falls back to an empty string.
     */
    var depend: ShareCallback? = null
    private var isSelectedAll = false

    init {
        orientation = HORIZONTAL
        // Uses the system display metrics rather than this view's context. At density 2.0 this
        // gives 30px on the left and 40px on the other sides.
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
        // This must run after binding is set. It works because the property initializer above is
        // declared before this init block.
        initClickListeners()
    }

    fun initClickListeners() {
        binding.llShareAll.setDebouncedClick {
            if (isSelectedAll) {
                AnalyticsReporter.getInstance()
                    .trackClickWithParams(
                        "share", mapOf(
                            "ct" to "select_all_cancel",
                            "pds" to "index_glm4"
                        )
                    )
                depend?.setSelectAll(false)
            } else {
                AnalyticsReporter.getInstance()
                    .trackClickWithParams(
                        "share", mapOf(
                            "ct" to "select_all",
                            "pds" to "index_glm4"
                        )
                    )
                depend?.setSelectAll(true)
            }
            // The flag flips only after the callback and event run, so both see the state before
            // the tap. updateSelectAllIcon then writes the same value back.
            isSelectedAll = !isSelectedAll
            updateSelectAllIcon(isSelectedAll)
        }

        binding.llShareMoment.setDebouncedClick {
            val activity = ActivityChecker.getActivity(context)
            ShareHelper.shareChatLink(activity, true, false, false) { type, result ->
                depend?.onShareResult(type, result)
            }
        }

        binding.llShareWechat.setDebouncedClick {
            val activity = ActivityChecker.getActivity(context)
            ShareHelper.shareMiniProgram(activity, depend?.title() ?: "") { type, result ->
                depend?.onShareResult(type, result)
            }
        }

        binding.llShareImage.setDebouncedClick {
            val activity = ActivityChecker.getActivity(context)
            ShareHelper.shareAsImage(activity) { type, result ->
                depend?.onShareResult(type, result)
            }
        }

        binding.llShareLink.setDebouncedClick {
            val activity = ActivityChecker.getActivity(context)
            ShareHelper.shareChatLink(activity, false, true, false) { type, result ->
                depend?.onShareResult(type, result)
            }
        }
    }

    private fun updateSelectAllIcon(isSelectAll: Boolean) {
        // updateState also goes through here, so a caller can change the flag. The next tap then
        // toggles from that outside value, not from the last tap.
        isSelectedAll = isSelectAll
        if (isSelectAll) {
            binding.shareAllIcon.setImageResource(R.drawable.icon_share_check)
        } else {
            binding.shareAllIcon.setImageResource(R.drawable.icon_share_uncheck)
        }
    }

    /**
     * Only the four share targets are disabled, so the select-all row stays clickable.
     */
    fun setShareItemsEnabled(enabled: Boolean) {
        if (enabled) {
            binding.shareContentLayout.alpha = 1f
            binding.llShareMoment.isEnabled = true
            binding.llShareWechat.isEnabled = true
            binding.llShareImage.isEnabled = true
            binding.llShareLink.isEnabled = true
        } else {
            binding.shareContentLayout.alpha = 0.3f
            binding.llShareMoment.isEnabled = false
            binding.llShareWechat.isEnabled = false
            binding.llShareImage.isEnabled = false
            binding.llShareLink.isEnabled = false
        }
    }

    // The share items are disabled while isUnable is true.
    fun updateState(isSelectAll: Boolean, isUnable: Boolean) {
        updateSelectAllIcon(isSelectAll)
        setShareItemsEnabled(!isUnable)
    }
}
