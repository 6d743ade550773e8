package fp

import android.text.TextUtils
import br.FloatPairs
import app.collections.MapBuilder
import app.util.AnalyticsReporter
import app.camera3.CameraMode

/**
 * Event hub for the camera flow. pds and asidOverride are process-wide mutable state, and every
 * event reads them at the moment it fires. Set them before the screen reports anything, or events
 * carry the previous session's values.
 */
object CameraTracker {
    fun onSecondPartConfirm() {
        // ct strings are sent verbatim as event keys. Editing one, spelling included, starts a new
        // event series instead of continuing this one.
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "secend_part_confirm"),
                FloatPairs.of("asid", this.asid),
                FloatPairs.of("pds", this.pds)))
    }

    /**
     * Read by nearly every event below. Most events send pds alongside asid, and asid itself
     * derives from it.
     */
    var pds = ""

    fun onSecondPartAdjustShow() {
        // Show events go through trackPageView. Clicks and confirms go through
        // trackClickWithParams.
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "second_part_adjust_show"),
                FloatPairs.of("asid", this.asid ),
                FloatPairs.of("pds", this.pds)
        ))
    }

    /**
     * Takes priority over the pds-derived asid. See the getter.
     */
    var asidOverride = ""

    // The override wins when set; otherwise pds without its "assistant_" prefix.
    val asid: String
        get() {
            // An empty override counts as unset, so assigning "" falls back to the pds-derived
            // value. A non-empty override stays in force until it is cleared.
            if(!TextUtils.isEmpty(asidOverride)) {
                return asidOverride
            }
            // 10 is the length of "assistant_". "assistant_math" becomes "math", and a bare
            // "assistant_" becomes "".
            if (!TextUtils.isEmpty(pds) && pds.startsWith("assistant_")) {
                return pds.substring(10)
            }
            // Any pds without the prefix, including "", is sent unchanged as asid.
            return pds
        }

    /**
     * Mode-aware events send getModeLabel(m) as "extra" so each mode can be told apart.
     */
    fun onPreviewClick(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "preview_click"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onPigaiClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "pigai_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onJietiClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "jieti_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onCorrectionFailedShow(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "correction_failed_show"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onPigaiLimitedShow() {
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "pigai_limited_show"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Takes asid from subject instead of the getter, so asidOverride has no effect on this event.
     * confirm selects the first ctvl label; otherwise the second is sent.
     */
    fun onCameraDemoWindowClick(subject: String, confirm: Boolean) {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "camera_demo_window_click"),
                FloatPairs.of("asid", subject),
                FloatPairs.of("ctvl", if (confirm) {
                    "确认"
                } else {
                    "关闭"
                }),
                FloatPairs.of("pds", pds)
        ))
    }


    /**
     * The homework events pass an empty page name and send no pds, unlike the "camera" events.
     */
    fun onHomeworkCombineClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("", MapBuilder.of(
                FloatPairs.of("ct", "homework_combine_cl"),
                FloatPairs.of("asid", asid)
        ))
    }

    /**
     * value goes out as ctvl exactly as the caller passes it.
     */
    fun onHomeworkSubmitWindowClick(value: String) {
        AnalyticsReporter.getInstance().trackClickWithParams("", MapBuilder.of(
                FloatPairs.of("ct", "homework_submit_window_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("ctvl", value)
        ))
    }

    fun onHomeworkSubmitWindowShow() {
        AnalyticsReporter.getInstance().trackPageView("", MapBuilder.of(
                FloatPairs.of("ct", "homework_submit_window_show"),
                FloatPairs.of("asid", asid)
        ))
    }

    fun onQuestionSelectEdit() {
        AnalyticsReporter.getInstance().trackClickWithParams("", MapBuilder.of(
                FloatPairs.of("ct", "question_select_edit"),
                FloatPairs.of("asid", asid)
        ))
    }


    /**
     * Reported under the "wrong" page rather than "camera".
     */
    fun onUploadConfirm() {
        AnalyticsReporter.getInstance().trackClickWithParams("wrong", MapBuilder.of(
                FloatPairs.of("ct", "upload_confirm"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onPreviewShow(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "preview_show"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onTotalConfirmShow(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "total_confirm_show"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onLimitedShow() {
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "limited_show"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onNormChangeClick(subject: String, mode: Int) {
        // Only 0 and 1 have their own labels. Every other value, negatives included, gets the
        // third label.
        val modeValue: String =  when (mode) {
            0 -> {
                "识别图片"
            }
            1 -> {
                "批改作业"
            }
            else -> {
                "解答题目"
            }
        }
        // Here asid is the caller's subject, not the getter. Neither asidOverride nor pds appears
        // in this event.
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "norm_change_click"),
                FloatPairs.of("asid", subject),
                FloatPairs.of("ctvl", modeValue)
        ))
    }

    /**
     * Sends the caller's subject as asid and omits pds.
     */
    fun onNormChangeShow(subject: String) {
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "norm_change_show"),
                FloatPairs.of("asid", subject)
        ))
    }

    fun onAdjustClick(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "adjust_click"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Modes not listed here, including any added to CameraMode later, report "norm". Several
     * events share these short labels in "extra", so renaming one changes it everywhere.
     */
    fun getModeLabel(mode: CameraMode): String {
        return if (mode == CameraMode.CaptureMultiPartMode) {
            "ex"
        } else if (mode == CameraMode.CorrectMultiPageMode) {
            "lots"
        } else if (mode == CameraMode.CorrectWholePageMode) {
            "pzy"
        } else if (mode == CameraMode.CaptureWholePageMode) {
            "s_tot"
        } else if (mode == CameraMode.CaptureOneQuestionMode) {
            "sgl"
        } else {
            "norm"
        }
    }

    /**
     * Uses an empty page name, unlike the other demo-window events, which report under "camera".
     */
    fun onCameraDemoWindowShow() {
        AnalyticsReporter.getInstance().trackPageView("", MapBuilder.of(
                FloatPairs.of("ct", "camera_demo_window_show"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Uses an empty page name while still sending pds.
     */
    fun onCameraPhotoClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("", MapBuilder.of(
                FloatPairs.of("ct", "camera_photo_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onCameraShow(m: CameraMode) {
        // The mode label goes out under "extra", the same key the other mode-aware events use.
        val ccid = getModeLabel(m)
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "camera_show"),
                FloatPairs.of("extra", ccid),
                FloatPairs.of("pds", pds),
                FloatPairs.of("asid", asid)
        ))
    }

    fun onExamFailedShow(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "exam_failed_show"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Carries no mode label, unlike onPreviewClick and onPreviewDelete.
     */
    fun onPreviewChange() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "preview_change"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onExitSecondCancel(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "exit_second_cancel"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onExitSecondContinue(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "exit_second_continue"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onCameraClick(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "camera_click"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onCameraOut(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "camera_out"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onLimitedExitClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "limited_exit_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onPreviewDelete(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "preview_delete"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Takes asid from subject, bypassing the override and prefix stripping, while pds is still
     * sent.
     */
    fun onCameraDemoClick(subject: String) {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "camera_demo_click"),
                FloatPairs.of("asid", subject),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onCancelBtnClick(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "cancel_btn_click"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onConfirmBtnClick(m: CameraMode) {
        val extraL = getModeLabel(m)
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "confirm_btn_click"),
                FloatPairs.of("extra", extraL),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    /**
     * Field order differs from most events. The map is keyed, so only the entries matter.
     */
    fun onCorrectMoreNextClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "correct_more_next_click"),
                FloatPairs.of("pds", pds),
                FloatPairs.of("asid", asid)
        ))
    }

    fun onFirstPartCancel() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "first_part_cancel"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onFirstPartConfirm() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "first_part_confirm"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onFirstPartAdjustShow() {
        AnalyticsReporter.getInstance().trackPageView("camera", MapBuilder.of(
                FloatPairs.of("ct", "first_part_adjust_show"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onSecondPartCancel() {
        // Shares the ct spelling of the confirm event so the two report as a pair.
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "secend_part_cancel"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onSecondPartClick() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "second_part_click"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

    fun onSecondPartPhotoCancel() {
        AnalyticsReporter.getInstance().trackClickWithParams("camera", MapBuilder.of(
                FloatPairs.of("ct", "second_part_photo_cancel"),
                FloatPairs.of("asid", asid),
                FloatPairs.of("pds", pds)
        ))
    }

}
