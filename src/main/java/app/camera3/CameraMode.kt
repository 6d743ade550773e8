/*
 * Defines the closed set of camera modes as singleton objects and sorts them with predicate
 * methods, which callers use to pick a tab, a page count and the capture or correction flow that
 * applies. Each method is a fixed membership check against these objects, so adding a mode means
 * deciding its place in every check. Through the catch-all branches of tabIndex and getPageCount,
 * a new mode lands on tab 2 with one page unless it is listed.
 */
package app.camera3

sealed class CameraMode {
    // 通用模式
    data object CommonMode : CameraMode() {
        /**
         * Same text as toModeName returns, so each name round-trips through parseCameraMode.
         */
        override fun toString(): String = "CommonMode"
    }

    // 多部取题
    data object CaptureMultiPartMode : CameraMode() {
        override fun toString(): String = "CaptureMultiPartMode"
    }

    // 拍一道取题
    data object CaptureOneQuestionMode : CameraMode() {
        override fun toString(): String = "CaptureOneQuestionMode"
    }

    // 拍整页模式
    data object CaptureWholePageMode : CameraMode() {
        override fun toString(): String = "CaptureWholePageMode" // 拍整页
    }

    // 整页批改模式
    data object CorrectWholePageMode : CameraMode() {
        override fun toString(): String = "CorrectWholePageMode"
    }

    // 多页作业模式
    data object CorrectMultiPageMode : CameraMode() {
        override fun toString(): String = "CorrectMultiPageMode" // 多页作业
    }

    // 作业多页模式
    data object CorrectHomeworkMultiPageMode : CameraMode() {
        override fun toString(): String = "CorrectHomeworkMultiPageMode" // 作业批改-多页作业
    }

    // 作业多页模式（老师）
    data object CorrectHomeworkMultiPageTeacherMode : CameraMode() {
        override fun toString(): String = "CorrectHomeworkMultiPageTeacherMode"
    }

    // 添加页面模式
    data object CorrectHomeworkMultiPageAddMode : CameraMode() {
        override fun toString(): String = "CorrectHomeworkMultiPageAddMode"
    }

    // 错题本多页模式
    data object WrongQuestionBookMultiPageMode : CameraMode() {
        override fun toString(): String = "WrongQuestionBookMultiPageMode"
    }

    // 拍答案页模式
    data object CorrectAnswerSheetPageMode : CameraMode() {
        override fun toString(): String = "CorrectAnswerSheetPageMode"
    }

    // 单题批改模式
    data object CorrectOneQuestionMode : CameraMode() {
        override fun toString(): String = "CorrectOneQuestionMode"
    }

    // 拍照题组作业模式
    data object PhotoTakingTopicGroupAssignmentPageMode : CameraMode() {
        override fun toString(): String = "PhotoTakingTopicGroupAssignmentPageMode"
    }

    /**
     * Page of the mode tabs that holds this mode: 0 common, 1 capture question, 2 correct work.
     */
    fun tabIndex() = when (this) {
        // CommonMode and PhotoTakingTopicGroupAssignmentPageMode both land on tab 0, and every
        // mode not listed, such as CorrectOneQuestionMode, falls to tab 2.
        CommonMode -> 0
        CaptureMultiPartMode, CaptureOneQuestionMode, CaptureWholePageMode -> 1
        PhotoTakingTopicGroupAssignmentPageMode -> 0
        else -> 2
    }

    /**
     * Independent of getPageCount: CaptureMultiPartMode returns true here but has a page count of
     * 1.
     */
    fun isMultiPart() = this == CaptureMultiPartMode || this == CorrectMultiPageMode

    /**
     * Example: CorrectMultiPageMode gives 2, CommonMode gives 0, and CaptureMultiPartMode or any
     * other mode gives 1.
     */
    fun getPageCount() = when (this) {
        CorrectWholePageMode, CorrectMultiPageMode -> 2
        CommonMode -> 0
        else -> 1
    }

    /**
     * 判断是否为批改流程模式
     */
    fun isCorrectionFlow(): Boolean {
        // Six modes qualify; CorrectWholePageMode and CorrectOneQuestionMode are not among them.
        return this == CorrectMultiPageMode ||
                this == CorrectHomeworkMultiPageMode ||
                this == CorrectHomeworkMultiPageTeacherMode ||
                this == CorrectAnswerSheetPageMode ||
                this == CorrectHomeworkMultiPageAddMode ||
                this == PhotoTakingTopicGroupAssignmentPageMode
    }

    /**
     * A subset of isCorrectionFlow; CorrectHomeworkMultiPageAddMode is a correction flow but
     * returns false here.
     */
    fun isHomeworkFlow(): Boolean {
        return this == CorrectHomeworkMultiPageMode ||
                this == CorrectHomeworkMultiPageTeacherMode ||
                this == PhotoTakingTopicGroupAssignmentPageMode
    }

    /**
     * Also a subset of isCorrectionFlow; unlike isHomeworkFlow it includes CorrectMultiPageMode
     * and leaves out the topic-group mode.
     */
    fun isMultiPageCorrection(): Boolean {
        return this == CorrectMultiPageMode ||
                this == CorrectHomeworkMultiPageMode ||
                this == CorrectHomeworkMultiPageTeacherMode
    }

    /**
     * 是否为整页模式
     */
    fun isWholePageFlow(): Boolean {
        // Returns false only for CaptureMultiPartMode, CaptureOneQuestionMode,
        // CorrectAnswerSheetPageMode, CorrectHomeworkMultiPageAddMode and CorrectOneQuestionMode.
        return (this == CommonMode ||
                this == CaptureWholePageMode ||
                this == CorrectWholePageMode ||
                this == CorrectMultiPageMode ||
                this == CorrectHomeworkMultiPageMode ||
                this == CorrectHomeworkMultiPageTeacherMode ||
                this == WrongQuestionBookMultiPageMode ||
                this == PhotoTakingTopicGroupAssignmentPageMode)
    }

    /**
     * 是否为题组模式
     */
    fun isPhotoTakingTopicGroup(): Boolean {
        return this == PhotoTakingTopicGroupAssignmentPageMode
    }

    /**
     * True for nine of the thirteen modes, and false only for CommonMode, CaptureMultiPartMode,
     * CaptureOneQuestionMode and CorrectOneQuestionMode.
     */
    fun isSingleQuestionFlow(): Boolean {
        return this == CaptureWholePageMode ||
                this == CorrectWholePageMode ||
                this == CorrectMultiPageMode ||
                this == CorrectHomeworkMultiPageMode ||
                this == CorrectHomeworkMultiPageTeacherMode ||
                this == WrongQuestionBookMultiPageMode ||
                this == CorrectAnswerSheetPageMode ||
                this == CorrectHomeworkMultiPageAddMode ||
                this == PhotoTakingTopicGroupAssignmentPageMode
    }
}
