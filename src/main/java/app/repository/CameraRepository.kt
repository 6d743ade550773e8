package app.repository

import android.content.Context
import android.net.Uri
import app.util.saveBase64ImageToCacheDir
import java.io.File

/**
 * Files of the camera screens: the file a photo is written to, the last photo taken (shown as the
 * album thumbnail) and images that the server sends back as base64.
 */
class CameraRepository private constructor(private val context: Context) {
    private var lastImageUri: Uri = Uri.EMPTY

    fun createImageFile(): File {
        val dir = File(context.cacheDir, "camera_capture")
        dir.mkdirs()
        return File(dir, "IMG_${System.currentTimeMillis()}.jpg")
    }

    fun onImageSaved(context: Context, uri: Uri) {
        lastImageUri = uri
    }

    fun getTempImageUri(context: Context): Uri = lastImageUri

    suspend fun saveBase64Image(context: Context?, base64: String?): Uri? {
        return saveBase64ImageToCacheDir(context ?: this.context, base64 ?: "")
    }

    companion object {
        @Volatile
        private var instance: CameraRepository? = null

        fun getInstance(context: Context): CameraRepository {
            return instance ?: synchronized(this) {
                instance ?: CameraRepository(context.applicationContext).also { instance = it }
            }
        }
    }
}
