/*
 * Signals the stages of uploading one file: Start, Success with the resulting URL string, and
 * Failed without detail.
 */
package app.camera3

sealed class UploadFileEvent{
    /**
     * 开始上传文件
     * */
    data object Start: UploadFileEvent() {
        override fun toString(): String {
            return "UploadFileStart"
        }
    }

    /**
     * 上传文件成功
     * */
    data class Success(val url: String) : UploadFileEvent(){
        override fun toString(): String {
            return "UploadFileSuccess(url=$url)"
        }
    }

    /**
     * 上传文件失败
     * */
    data object Failed: UploadFileEvent() {
        /**
         * Failed carries no reason, so listeners learn only that the upload did not succeed.
         */
        override fun toString(): String {
            return "UploadFileFailed"
        }
    }
}
