/*
 * Describes merging bitmaps and uploading the result as Start, Success carrying one
 * OnceCaptureOutputData, or Failed; the sealed parent lets collectors branch on every case.
 */
package app.camera3

import com.torrator.qingyan.bean.OnceCaptureOutputData

sealed class MergeBitmapAndUploadEvent {
    /**
     * 开始图片处理
     * */
    data object Start: MergeBitmapAndUploadEvent() {
        override fun toString(): String {
            return "MergeBitmapAndUploadStart"
        }
    }

    /**
     * 图片处理成功
     * */
    data class Success(val data: OnceCaptureOutputData) : MergeBitmapAndUploadEvent(){
        /**
         * Prints data through its own toString, so the detail shown here depends on
         * OnceCaptureOutputData.
         */
        override fun toString(): String {
            return "MergeBitmapAndUploadSuccess(data=$data)"
        }
    }

    /**
     * 图片处理失败
     * */
    data object Failed: MergeBitmapAndUploadEvent() {
        override fun toString(): String {
            return "MergeBitmapAndUploadFailed"
        }
    }
}
