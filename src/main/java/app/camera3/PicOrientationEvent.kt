/*
 * Tracks correcting a picture's orientation as Start, then Success or Failed, both carrying a Uri,
 * so a failure still identifies the image involved.
 */
package app.camera3

import android.net.Uri

sealed class PicOrientationEvent{
    /**
     * 开始图片处理
     * */
    data object Start: PicOrientationEvent() {
        override fun toString(): String {
            return "HandlePicOrientationStart"
        }
    }

    /**
     * 图片处理成功
     * */
    data class Success(val uri: Uri) : PicOrientationEvent(){
        override fun toString(): String {
            return "HandlePicOrientationSuccess(uri=$uri)"
        }
    }

    /**
     * 图片处理失败
     * */
    data class Failed(val uri: Uri) : PicOrientationEvent(){
        /**
         * Holds the same field as Success, yet being a different data class it never equals a
         * Success for the same Uri.
         */
        override fun toString(): String {
            return "HandlePicOrientationFailed(uri=$uri)"
        }
    }
}
