/*
 * A chat input bar with a single optional image attachment that passes user actions to the
 * AgentInputCallback held in `depends`. The send button is enabled when the text is non-empty, or
 * when the text is empty but `sendReady` is true. `sendReady` is set only by showSendReady, which
 * the caller invokes after an upload succeeds. loadImage, showUploadError and retryUpload move the
 * attachment area between its loading, error and ready states. After every edit, a text watcher
 * refreshes the send button, trims the text to 150 characters and shows or hides the toolbar
 * icons.
 */
package com.torrator.qingyan.view.input

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.torrator.qingyan.AMApplication
import com.torrator.qingyan.R
import app.binding.InputViewBinding
import app.util.DarkModeUtils
import app.util.ToastUtils
import app.util.throttleClick
import app.popup.RoundedCornersTransformation2
import input.AgentInputCallback
import kotlin.math.min

class AgentCommunityInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing `this` as the parent attaches the inflated layout directly to this FrameLayout.
     */
    private val binding: InputViewBinding =
        InputViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Every use is null-safe, so with no callback set, clicks only change local view state.
     */
    var depends: AgentInputCallback? = null

    private val maxLength = 150
    /**
     * Lets an empty text be sent once an image is ready. clearInput, deleteImage, loadImage and
     * showUploadError reset it to false.
     */
    private var sendReady = false

    private fun handleFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // 获取输入法管理器并展示输入框
            val inputMethodManager = depends?.getInputManager()
            if (inputMethodManager != null && inputMethodManager.isActive) {
                inputMethodManager.toggleSoftInput(
                    0,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }

            // The file option panel is hidden whenever the text field gains focus.
            depends?.hideFileOptLayout()
        } else {
            // 获取输入法管理器并隐藏输入法
            val inputMethodManager = depends?.getInputManager()
            if (inputMethodManager != null && inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(
                    binding.etInput.windowToken,
                    0
                );
            }
        }
    }

    init {
        binding.ivSelectPhoto.throttleClick {
            depends?.onSelectImageClick()
        }
        binding.ivUnfold.throttleClick {
            depends?.onClickUnfold(
                binding.etInput.text.toString(),
                binding.etInput.selectionEnd
            )
        }
        binding.ivDel.throttleClick {
            clearInput()
        }
        binding.rlUploadError.throttleClick {
            retryUpload()
        }
        binding.ivUploadDel.throttleClick {
            deleteImage()
        }
        binding.tvSendBtn.throttleClick {
            depends?.onSendClick(
                binding.etInput.text.toString()
            )
        }
        // The button starts disabled until the text watcher or showSendReady enables it.
        binding.tvSendBtn.isEnabled = false
        binding.tvSendBtn.alpha = 0.5F

        addTextWatcher()

        // Focus is requested before the listener is attached, so this first focus gain does not
        // run handleFocusChange.
        binding.etInput.requestFocus()
        binding.etInput.setOnFocusChangeListener { view, hasFocus ->
            handleFocusChange(view, hasFocus)
        }

        updateTextColor()
    }

    fun loadImage(url: String) {
        sendReady = false
        updateSendButton()

            // The loading indicator stays visible after Glide finishes; only showSendReady or
            // showUploadError hide it.
            binding.uploadImageLayout.visibility = VISIBLE
            binding.uploadLoading.visibility = VISIBLE
            binding.rlUploadError.visibility = GONE

            // The image is center-cropped and given corners of 8dp, converted to pixels with the
            // system display metrics.
            Glide.with(context).load(url).transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation2(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8F,
                            Resources.getSystem().displayMetrics
                        ).toInt(),
                        0,
                        Color.parseColor("#33000000"),
                        1F
                    )
                )
            )
                .into(binding.ivUploadImage)
    }

    fun enforceMaxLength() {
        val editable = binding.etInput.text
        // setText inside the watcher runs afterTextChanged again. The nested pass sees exactly 150
        // characters and does nothing. For example, pasting up to 160 characters keeps the first
        // 150 and puts the cursor at 150.
        if (editable != null && editable.length > this.maxLength) {
            binding.etInput.setText(editable.subSequence(0, this.maxLength).toString())
            ToastUtils.showToastOnMain(context, "最多可以输入150字")
            binding.etInput.setSelection(this.maxLength)
        }
    }

    fun updateToolbar() {
        // Delete and unfold appear only once the text wraps to three or more lines.
        if (binding.etInput.lineCount >= 3) {
            binding.ivDel.visibility = VISIBLE
            binding.ivUnfold.visibility = VISIBLE
        } else {
            binding.ivDel.visibility = GONE
            binding.ivUnfold.visibility = GONE
        }
    }

    fun addTextWatcher() {
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
                enforceMaxLength()
                // Runs after trimming, so the line count reflects the shortened text.
                updateToolbar()
            }
        })
    }

    fun clearInput() {
        // The watcher fires here while `sendReady` may still be true, so the button can stay
        // enabled briefly. The explicit update below corrects it.
        binding.etInput.setText("")
        binding.uploadImageLayout.visibility = GONE
        sendReady = false
        updateSendButton()
        // Notifies the callback even when no image was attached.
        depends?.onImageDelete()
    }

    fun deleteImage() {
        binding.uploadImageLayout.visibility = GONE
        sendReady = false
        updateSendButton()
        depends?.onImageDelete()
    }

    fun retryUpload() {
        binding.uploadImageLayout.visibility = VISIBLE
        binding.uploadLoading.visibility = VISIBLE
        // `sendReady` is left false from the earlier error until showSendReady is called.
        binding.rlUploadError.visibility = GONE
        depends?.reUploadImage()
    }

    fun updateTextColor() {
        if (DarkModeUtils.isNightModeActive(AMApplication.getInstance())) {
            binding.etInput.setTextColor(context.getColor(R.color.white))
        } else {
            binding.etInput.setTextColor(context.getColor(R.color.engine_text))
        }
    }

    fun updateSendButton() {
        val editable = binding.etInput.text
        // For example, empty text with `sendReady` false gives alpha 0.5 and a disabled button.
        // Text "hi" enables it either way.
        if (editable == null || editable.length == 0) {
            if (sendReady) {
                binding.tvSendBtn.alpha = 1F
                binding.tvSendBtn.isEnabled = true
            } else {
                binding.tvSendBtn.alpha = 0.5F
                binding.tvSendBtn.isEnabled = false
            }
        } else {
            binding.tvSendBtn.alpha = 1F
            binding.tvSendBtn.isEnabled = true
        }
    }

    fun showUploadError() {
        sendReady = false
        updateSendButton()
        binding.uploadImageLayout.visibility = VISIBLE
        binding.uploadLoading.visibility = GONE
        binding.rlUploadError.visibility = VISIBLE
    }

    fun setHint(hintText: String?) {
        hintText ?: return
        // A null or empty hint keeps the current hint.
        if (hintText.isEmpty()) return
        binding.etInput.hint = hintText
    }

    fun setInputContent(content: String) {
        binding.etInput.setText(content)
        // setText has already trimmed longer content through the watcher. With 200 characters, the
        // text becomes 150 and `min` gives 150, a valid cursor position.
        binding.etInput.setSelection(min(content.length, maxLength))
    }

    fun showSendReady() {
        sendReady = true
        binding.uploadImageLayout.visibility = VISIBLE
        binding.uploadLoading.visibility = GONE
        binding.rlUploadError.visibility = GONE
        // Sets the button directly, which matches what updateSendButton gives once `sendReady` is
        // true.
        binding.tvSendBtn.alpha = 1F
        binding.tvSendBtn.isEnabled = true
    }
}
