/*
 * Converts camera modes to and from their name strings. parseCameraMode matches the exact,
 * case-sensitive name and sends any unknown text to CommonMode, so toModeName followed by
 * parseCameraMode gives back the same mode for all thirteen. toModeName is an exhaustive when over
 * the sealed class, so a new mode will not compile without a name. parseCameraMode needs its
 * branch added by hand, or the new name quietly parses as CommonMode.
 */
package app.camera3

// 将字符串转换为 CameraMode
fun String.parseCameraMode(): CameraMode = when (this) {
    "CaptureMultiPartMode" -> CameraMode.CaptureMultiPartMode
    "CaptureOneQuestionMode" -> CameraMode.CaptureOneQuestionMode
    "CaptureWholePageMode" -> CameraMode.CaptureWholePageMode
    "CorrectWholePageMode" -> CameraMode.CorrectWholePageMode
    "CorrectMultiPageMode" -> CameraMode.CorrectMultiPageMode
    "CorrectHomeworkMultiPageMode" -> CameraMode.CorrectHomeworkMultiPageMode
    "CorrectAnswerSheetPageMode" -> CameraMode.CorrectAnswerSheetPageMode
    "WrongQuestionBookMultiPageMode" -> CameraMode.WrongQuestionBookMultiPageMode
    "CorrectHomeworkMultiPageAddMode" -> CameraMode.CorrectHomeworkMultiPageAddMode
    "CorrectHomeworkMultiPageTeacherMode" -> CameraMode.CorrectHomeworkMultiPageTeacherMode
    "CorrectOneQuestionMode" -> CameraMode.CorrectOneQuestionMode
    "PhotoTakingTopicGroupAssignmentPageMode" -> CameraMode.PhotoTakingTopicGroupAssignmentPageMode
    else -> CameraMode.CommonMode
}

// 将 CameraMode 转换为字符串
fun CameraMode.toModeName(): String = when (this) {
    // CommonMode has no branch in parseCameraMode; its name comes back through the else case.
    CameraMode.CommonMode -> "CommonMode"
    CameraMode.CaptureMultiPartMode -> "CaptureMultiPartMode"
    CameraMode.CaptureOneQuestionMode -> "CaptureOneQuestionMode"
    CameraMode.CaptureWholePageMode -> "CaptureWholePageMode"
    CameraMode.CorrectWholePageMode -> "CorrectWholePageMode"
    CameraMode.CorrectMultiPageMode -> "CorrectMultiPageMode"
    CameraMode.CorrectHomeworkMultiPageMode -> "CorrectHomeworkMultiPageMode"
    CameraMode.CorrectHomeworkMultiPageTeacherMode -> "CorrectHomeworkMultiPageTeacherMode"
    CameraMode.WrongQuestionBookMultiPageMode -> "WrongQuestionBookMultiPageMode"
    CameraMode.CorrectAnswerSheetPageMode -> "CorrectAnswerSheetPageMode"
    CameraMode.CorrectHomeworkMultiPageAddMode -> "CorrectHomeworkMultiPageAddMode"
    CameraMode.CorrectOneQuestionMode -> "CorrectOneQuestionMode"
    CameraMode.PhotoTakingTopicGroupAssignmentPageMode -> "PhotoTakingTopicGroupAssignmentPageMode"
}
