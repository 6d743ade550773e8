/*
 * ViewModelProvider factory that ignores the requested class and always builds a
 * RectCropImageViewModel from the stored application, cast to T.
 */
package app.camera

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RectCropImageViewModelFactory constructor(
    private val application: Application
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = RectCropImageViewModel(
        application
    ) as T
}
