/*
 * Models an image-processing job as a sealed set of states, so a `when` over it can be exhaustive:
 * Start, Success carrying a list of URL strings, and Failed.
 */
package app.camera3

sealed class HandleImageEvent {
    /**
     * 开始图片处理
     * */
    data object Start: HandleImageEvent() {
        override fun toString(): String {
            return "HandleImageStart"
        }
    }

    /**
     * 图片处理成功
     * */
    data class Success(val imageUrlList: List<String>) : HandleImageEvent(){
        /**
         * Keeps the HandleImage prefix in logs, while equals and hashCode are still generated from
         * imageUrlList.
         */
        override fun toString(): String {
            return "HandleImageSuccess(imageUrlList=$imageUrlList)"
        }
    }

    /**
     * 图片处理失败
     * */
    data object Failed: HandleImageEvent() {
        override fun toString(): String {
            return "HandleImageFailed"
        }
    }
}
