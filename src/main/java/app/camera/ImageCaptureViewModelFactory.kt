/*
 * ViewModelProvider factory whose create ignores the requested class and always returns a
 * CameraViewModel built from the stored application and repository, cast to T.
 */
package app.camera

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CameraRepository

class ImageCaptureViewModelFactory constructor(
    private val application: Application,
    private val imageCaptureRepository: CameraRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = CameraViewModel(
        application,
        imageCaptureRepository
    ) as T
}
