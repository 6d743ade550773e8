/*
 * Reports camera-flow events to the Analytics singleton, one method per event, each building a map
 * keyed by "ct" plus identifying entries and passing it to trackClickWithParams or trackPageView
 * under a category string. Two mutable fields, pds and asidOverride, are shared state set by
 * callers, and the asid getter derives its value from them on every read, so each event carries
 * whatever values are set at the moment it fires. Methods taking a CameraMode add an "extra" entry
 * through getModeLabel. A few methods take a subject string that is sent in place of the derived
 * asid.
 */
package fp

import android.text.TextUtils
import app.util.Analytics
import app.camera3.CameraMode

/**
 * Being an object, one instance holds pds and asidOverride for every caller, so a value set in one
 * screen stays in effect until some caller changes it.
 */
object CameraTracker {
    fun onSecondPartConfirm() {
        // Reads the asid getter rather than a stored value, so asid is recomputed from
        // asidOverride and pds each time this is called.
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "secend_part_confirm"),
                Pair("asid", this.asid),
                Pair("pds", this.pds)))
    }

    /**
     * Callers set this before firing events; most camera events send it as "pds", and asid falls
     * back to it when asidOverride is empty.
     */
    var pds = ""

    fun onSecondPartAdjustShow() {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "second_part_adjust_show"),
                Pair("asid", this.asid ),
                Pair("pds", this.pds)
        ))
    }

    /**
     * When non-empty it replaces any pds-derived asid; setting it back to empty restores the
     * derivation from pds.
     */
    var asidOverride = ""

    // The override wins when set; otherwise pds without its "assistant_" prefix.
    val asid: String
        get() {
            // TextUtils.isEmpty is true for null or zero length; since the field is a non-null
            // String, only the empty string falls through to the pds branches.
            if(!TextUtils.isEmpty(asidOverride)) {
                return asidOverride
            }
            if (!TextUtils.isEmpty(pds) && pds.startsWith("assistant_")) {
                // 10 is the length of "assistant_", so pds "assistant_math" yields "math", and a
                // pds of exactly "assistant_" yields an empty asid.
                return pds.substring(10)
            }
            // An empty pds, or one without the prefix, is returned unchanged.
            return pds
        }

    /**
     * Mode-aware events send getModeLabel(mode) as "extra" so each mode can be told apart.
     */
    fun onPreviewClick(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "preview_click"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Sends no "extra", so the mode is not recorded for this click.
     */
    fun onPigaiClick() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "pigai_click"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onJietiClick() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "jieti_click"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * A page view, unlike the click events, labelled with the mode that failed.
     */
    fun onCorrectionFailedShow(mode: CameraMode) {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "correction_failed_show"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onPigaiLimitedShow() {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "pigai_limited_show"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Sends the subject argument as asid instead of the derived value, and maps confirm to one of
     * two fixed ctvl labels: the first when true, the second when false.
     */
    fun onCameraDemoWindowClick(subject: String, confirm: Boolean) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "camera_demo_window_click"),
                Pair("asid", subject),
                Pair("ctvl", if (confirm) {
                    "确认"
                } else {
                    "关闭"
                }),
                Pair("pds", pds)
        ))
    }


    /**
     * This and the next three homework and question events use a different category from the
     * camera events and send only ct and asid, plus ctvl for the submit click, with no pds entry.
     */
    fun onHomeworkCombineClick() {
        Analytics.getInstance().trackClickWithParams("", mapOf(
                Pair("ct", "homework_combine_cl"),
                Pair("asid", asid)
        ))
    }

    /**
     * value is forwarded as ctvl unchanged.
     */
    fun onHomeworkSubmitWindowClick(value: String) {
        Analytics.getInstance().trackClickWithParams("", mapOf(
                Pair("ct", "homework_submit_window_click"),
                Pair("asid", asid),
                Pair("ctvl", value)
        ))
    }

    fun onHomeworkSubmitWindowShow() {
        Analytics.getInstance().trackPageView("", mapOf(
                Pair("ct", "homework_submit_window_show"),
                Pair("asid", asid)
        ))
    }

    fun onQuestionSelectEdit() {
        Analytics.getInstance().trackClickWithParams("", mapOf(
                Pair("ct", "question_select_edit"),
                Pair("asid", asid)
        ))
    }


    /**
     * Uses the "wrong" category while still sending both asid and pds.
     */
    fun onUploadConfirm() {
        Analytics.getInstance().trackClickWithParams("wrong", mapOf(
                Pair("ct", "upload_confirm"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Together with onPreviewClick, onPreviewDelete and onPreviewChange this covers the preview
     * step; only onPreviewChange omits the mode.
     */
    fun onPreviewShow(mode: CameraMode) {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "preview_show"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onTotalConfirmShow(mode: CameraMode) {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "total_confirm_show"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Carries no mode; compare onPigaiLimitedShow, which sends a different ct under the same
     * category.
     */
    fun onLimitedShow() {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "limited_show"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onNormChangeClick(subject: String, mode: Int) {
        // Only 0 and 1 get their own labels; any other int, such as 2 or -1, falls to the else
        // label.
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
        // Like onNormChangeShow, sends subject as asid and omits pds.
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "norm_change_click"),
                Pair("asid", subject),
                Pair("ctvl", modeValue)
        ))
    }

    fun onNormChangeShow(subject: String) {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "norm_change_show"),
                Pair("asid", subject)
        ))
    }

    /**
     * Every mode-aware event builds the same four entries, differing only in ct and in which
     * tracking call it uses.
     */
    fun onAdjustClick(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "adjust_click"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Checks five CameraMode constants in order and returns a short code for the first match; e.g.
     * CorrectWholePageMode gives "pzy", and any mode not listed gives "norm".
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
     * Sent under a different category from onCameraDemoWindowClick, and with the derived asid
     * rather than a subject argument.
     */
    fun onCameraDemoWindowShow() {
        Analytics.getInstance().trackPageView("", mapOf(
                Pair("ct", "camera_demo_window_show"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onCameraPhotoClick() {
        Analytics.getInstance().trackClickWithParams("", mapOf(
                Pair("ct", "camera_photo_click"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onCameraShow(mode: CameraMode) {
        // Entry order differs from the other events, but the keys and values are the same set.
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "camera_show"),
                Pair("extra", getModeLabel(mode)),
                Pair("pds", pds),
                Pair("asid", asid)
        ))
    }

    fun onExamFailedShow(mode: CameraMode) {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "exam_failed_show"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onPreviewChange() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "preview_change"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Paired with onExitSecondContinue; both are clicks carrying the mode, told apart only by ct.
     */
    fun onExitSecondCancel(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "exit_second_cancel"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onExitSecondContinue(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "exit_second_continue"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Shares its four-entry shape with onCameraOut, onCancelBtnClick and onConfirmBtnClick below.
     */
    fun onCameraClick(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "camera_click"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onCameraOut(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "camera_out"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Sends no mode entry, like the other limited events.
     */
    fun onLimitedExitClick() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "limited_exit_click"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onPreviewDelete(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "preview_delete"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Uses the subject argument as asid but, unlike onNormChangeShow, still sends pds.
     */
    fun onCameraDemoClick(subject: String) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "camera_demo_click"),
                Pair("asid", subject),
                Pair("pds", pds)
        ))
    }

    /**
     * Paired with onConfirmBtnClick; the mode lets the two clicks be split by camera mode.
     */
    fun onCancelBtnClick(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "cancel_btn_click"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onConfirmBtnClick(mode: CameraMode) {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "confirm_btn_click"),
                Pair("extra", getModeLabel(mode)),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Carries no mode, though its ct names a multi-page step.
     */
    fun onCorrectMoreNextClick() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "correct_more_next_click"),
                Pair("pds", pds),
                Pair("asid", asid)
        ))
    }

    /**
     * The first-part events are cancel and confirm clicks plus an adjust page view; the
     * second-part events mirror them and add click and photo-cancel events.
     */
    fun onFirstPartCancel() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "first_part_cancel"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    fun onFirstPartConfirm() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "first_part_confirm"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Page view, unlike the first-part cancel and confirm, which are clicks.
     */
    fun onFirstPartAdjustShow() {
        Analytics.getInstance().trackPageView("camera", mapOf(
                Pair("ct", "first_part_adjust_show"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Its ct string is spelled differently from second_part_click below; both are sent exactly as
     * written.
     */
    fun onSecondPartCancel() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "secend_part_cancel"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Sent under the same category with the derived asid and pds, like the other second-part
     * events.
     */
    fun onSecondPartClick() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "second_part_click"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

    /**
     * Last of the second-part events; like the rest it sends no mode entry.
     */
    fun onSecondPartPhotoCancel() {
        Analytics.getInstance().trackClickWithParams("camera", mapOf(
                Pair("ct", "second_part_photo_cancel"),
                Pair("asid", asid),
                Pair("pds", pds)
        ))
    }

}
