package input

import android.view.inputmethod.InputMethodManager

/** What the community input bar asks of the dialog it sits in. */
interface AgentInputCallback {
    fun onSendClick(currentText: String)

    fun hideFileOptLayout()

    fun onClickUnfold(currentText: String, selectionIndex: Int)

    fun reUploadImage()

    fun onImageDelete()

    fun onSelectImageClick()

    /** The input method service to show or hide the keyboard with; none unless overridden. */
    fun getInputManager(): InputMethodManager? = null
}
