/*
 * Defines only a Start state, so an exhaustive `when` over this type needs one branch.
 */
package app.camera3

sealed class UploadUriStateEvent{
    /**
     * 开始上传Uri
     * */
    data object Start: UploadUriStateEvent() {
        override fun toString(): String {
            return "UploadUriStateStart"
        }
    }
}
