/*
 * A bottom dialog that edits a conversation's title and sends the new title to the server.
 * onCreateDialog inflates the binding and then sets up the window and views. Every other method
 * that touches the views needs that binding, so it must run after the dialog is created. The field
 * starts with the current title selected, and the confirm button is enabled only while the text is
 * non-empty. Confirming swaps the button for a loading view and starts the rename in the
 * fragment's lifecycle scope. Success shows a toast, calls the callback and dismisses the dialog;
 * failure shows an error toast and brings the button back.
 */
package com.torrator.qingyan.history

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.binding.DialogHistoryRenameBinding
import app.util.ToastUtils
import app.util.hide
import app.util.throttleClick
import app.util.show
import com.torrator.qingyan.R
import com.torrator.qingyan.network.AMServerException
import com.torrator.qingyan.network.awaitWithAMCallback
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource
import logging.Logger2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * finishCallback receives (new title, conversationId) only after the server accepts the rename.
 * The title and id live in the arguments, so the dialog the system rebuilds keeps them; a rebuilt
 * dialog has no finishCallback of its caller.
 */
class HistoryRenameDialog() : DialogFragment() {
    /**
     * Both properties read and write the arguments bundle directly, so an unset key reads as "",
     * and a missing bundle makes requireArguments throw.
     */
    private var originTitle: String
        get() = requireArguments().getString(KEY_ORIGIN_TITLE).orEmpty()
        set(value) = requireArguments().putString(KEY_ORIGIN_TITLE, value)
    private var conversationId: String
        get() = requireArguments().getString(KEY_CONVERSATION_ID).orEmpty()
        set(value) = requireArguments().putString(KEY_CONVERSATION_ID, value)
    private var finishCallback: (String, String) -> Unit = { _, _ -> }
    /**
     * Assigned only in onCreateDialog when an activity is present; the base dialog path leaves it
     * uninitialized.
     */
    private lateinit var binding: DialogHistoryRenameBinding

    constructor(
        originTitle: String,
        conversationId: String,
        finishCallback: (String, String) -> Unit,
    ) : this() {
        // Must come before the two assignments below, because their setters write into
        // requireArguments().
        arguments = Bundle()
        this.originTitle = originTitle
        this.conversationId = conversationId
        this.finishCallback = finishCallback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        } else {
            return Dialog(activity, R.style.BottomDialog).apply {
                binding = DialogHistoryRenameBinding.inflate(this@HistoryRenameDialog.layoutInflater)
                setContentView(binding.root)
                initWindow(this)
                initView()
            }
        }
    }

    /**
     * Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along the
     * bottom edge. The soft input mode asks for the keyboard to show when the dialog opens.
     */
    fun initWindow(dialog: Dialog) {
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            setDimAmount(0.6f)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    fun initView() {
        binding.etInput.apply {
            requestFocus()
            setText(originTitle)
            selectAll()
            // The watcher is attached after setText, so the preloaded title does not trigger it;
            // the confirm button keeps its layout state until the first edit.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val content = s?.toString().orEmpty()
                    if (content.isNotEmpty()) {
                        setConfirmEnabled(true)
                    } else {
                        setConfirmEnabled(false)
                    }
                }
            })
        }
        binding.ivClose.throttleClick {
            dismiss()
        }
        // The button is hidden before the request starts, so it cannot be pressed again while a
        // rename is in flight.
        binding.tvFinish.throttleClick {
            binding.tvFinish.hide()
            binding.llLoading.show()
            renameConversation()
        }
    }

    fun renameConversation() {
        // The title is read when the coroutine runs, and the call is tied to the fragment's
        // lifecycle, so destroying the fragment cancels the wait.
        lifecycleScope.launch {
            try {
                val title = binding.etInput.text?.toString().orEmpty()
                HistoryRecordDataSource.renameConversation(title, conversationId)
                    .awaitWithAMCallback()
                ToastUtils.showToastResIdAsync(R.string.modify_success)
                finishCallback.invoke(title, conversationId)
                dismiss()
            } catch (e: AMServerException) {
                Logger2.e(TAG, "renameConversation failed", e)
                if (e.errorCode == 320101) {
                    ToastUtils.showToastResIdAsync(R.string.rename_failed_tips)
                } else {
                    ToastUtils.showToastAsync("网络异常，请稍后重试")
                }
                hideLoading()
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled scope is not shown as a network
                // error and does not reset views that may be gone.
                if (e is CancellationException) throw e
                Logger2.e(TAG, "renameConversation failed with one exception", e)
                ToastUtils.showToastAsync("网络异常，请稍后重试")
                hideLoading()
            }
        }
    }

    /**
     * Alpha is set on the container and enabled on the text view, so the dimming and the click
     * state change together.
     */
    fun setConfirmEnabled(enable: Boolean) {
        if (enable) {
            binding.flFinish.alpha = 1f
            binding.tvFinish.isEnabled = true
        } else {
            binding.flFinish.alpha = 0.4f
            binding.tvFinish.isEnabled = false
        }
    }

    /**
     * Writes the new values into the arguments, so a rebuilt dialog shows them too. Because the
     * watcher is already attached here, setText also updates the confirm state.
     */
    fun resetTitle(originTitle: String, conversationId: String) {
        this.originTitle = originTitle
        this.conversationId = conversationId
        binding.etInput.setText(originTitle)
        binding.etInput.selectAll()
    }

    /**
     * Undoes the swap made by the confirm click, so the user can retry after a failure.
     */
    fun hideLoading() {
        binding.tvFinish.show()
        binding.llLoading.hide()
    }

    companion object {
        /**
         * The two keys name the argument entries that hold the title and id across recreation.
         */
        private const val TAG: String = "HistoryRenameDialog"
        private const val KEY_ORIGIN_TITLE: String = "origin_title"
        private const val KEY_CONVERSATION_ID: String = "conversation_id"
    }
}
