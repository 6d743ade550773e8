package aiedit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the AI erase page: whether the image came from AI image generation, and the clear
 * requests the page observes (each one starts the same clear flow as the clear button).
 */
class AIEditViewModel : ViewModel() {

    var fromAIImage = false
        private set

    private val clearEvents = MutableLiveData<Unit>()

    fun setFromAIImage(fromAIImage: Boolean) {
        this.fromAIImage = fromAIImage
    }

    fun getClearEvents(): LiveData<Unit> = clearEvents
}
