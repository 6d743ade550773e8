/*
 * Builds explicit Android Intents that open CustomCameraActivity, each preset as one camera setup.
 * Each setup is carried in string extras, an integer bitmask under "param_fun_enable" and a
 * starting mode name from CameraMode.toModeName(). createIntentForMode reads the shared mutable
 * mode string to pick a builder, so callers set mode first and then call it; the builders can also
 * be called directly. Every builder puts agentId, pds, title, center message and the album
 * permission text under the same keys, and turns a null eduSource into an empty string. The
 * builders differ in the bitmask, the starting CameraMode and a few extra keys.
 */
package com.torrator.qingyan

import android.content.Context
import android.content.Intent
import app.camera3.CameraMode
import app.camera3.toModeName

/**
 * Being an object, mode is one process-wide value shared by every caller of createIntentForMode.
 */
object CameraIntentFactory {
  // Selects which intent createIntentForMode builds
  var mode: String = "mode_full"
  /**
   * Answer-sheet preset: it sets all three low function bits, passes scanType along and starts in
   * CorrectAnswerSheetPageMode.
   */
  fun buildAnswerSheetIntent(context: Context, agentId: String, pds: String, eduSource: String?, scanType: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("scanType", scanType)
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      // shl and or are infix calls of equal precedence, evaluated left to right, so the
      // parentheses matter. This gives 1 or 2 or 4 = 7, whereas 1 shl 0 or 1 shl 1 would read as
      // ((1 or 1) shl 1) = 2.
      putExtra("param_fun_enable", 1 shl 0 or (1 shl 1) or (1 shl 2))
      putExtra("param_init_mode", CameraMode.CorrectAnswerSheetPageMode.toModeName())
    }
  }

  /**
   * Picks a builder by the current value of mode, not by cameraMode. Only the fallback branch uses
   * cameraMode and scanResultType, and the other branches drop the arguments they do not take.
   */
  fun createIntentForMode(context: Context, agentId: String, pds: String, eduSource: String?, scanType: String?, scanResultType: String?, albumPermissionDesc: String, cameraMode: CameraMode, cameraTitle: String, cameraCenterMessage: String): Intent {
    // Any string without a branch, including the initial "mode_full", falls to buildDefaultIntent,
    // which starts in the caller's cameraMode with bitmask 0. For example, with mode =
    // "mode_question_multi" the result starts in CaptureWholePageMode with bitmask 2, whatever
    // cameraMode was passed.
    return when (mode) {
      "mode_photo_taking_topic_group_assignment" -> buildTopicGroupAssignmentIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_purity" -> buildPurityIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_answer_sheet" -> buildAnswerSheetIntent(context, agentId, pds, eduSource, scanType, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_wrong_question_book" -> buildWrongQuestionBookIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_ocr_text" -> buildOcrTextIntent(context, agentId, pds, eduSource, scanType, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_homework_judgement" -> buildHomeworkJudgementIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_homework_judgement_add" -> buildHomeworkJudgementAddIntent(context, agentId, pds, eduSource, scanType, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_question" -> buildQuestionIntent(context, agentId, pds, eduSource, albumPermissionDesc, CameraMode.CaptureOneQuestionMode, cameraTitle, cameraCenterMessage)
      "mode_question_multi" -> buildQuestionIntent(context, agentId, pds, eduSource, albumPermissionDesc, CameraMode.CaptureWholePageMode, cameraTitle, cameraCenterMessage)
      "mode_judgement" -> buildJudgementIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      "mode_one_question" -> buildOneQuestionIntent(context, agentId, pds, eduSource, albumPermissionDesc, cameraTitle, cameraCenterMessage)
      else -> buildDefaultIntent(context, agentId, pds, eduSource, scanType, scanResultType, albumPermissionDesc, cameraMode, cameraTitle, cameraCenterMessage)
    }
  }
  /**
   * Shared by "mode_question" and "mode_question_multi"; only the starting mode differs between
   * them, and it is taken from targetCameraMode.
   */
  fun buildQuestionIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, targetCameraMode: CameraMode, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      // Only bit 1 is set, so the value is 2.
      putExtra("param_fun_enable", 1 shl 1)
      putExtra("param_init_mode", targetCameraMode.toModeName())
    }
  }

  /**
   * Fallback builder, and the only one that forwards scanResultType.
   */
  fun buildDefaultIntent(context: Context, agentId: String, pds: String, eduSource: String?, scanType: String?, scanResultType: String?, albumPermissionDesc: String, targetCameraMode: CameraMode, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      // scanType and scanResultType are nullable and go in as they are. A reader of these String
      // extras therefore gets null when the caller passed null, unlike edu_source, which is never
      // null.
      putExtra("scanType", scanType)
      putExtra("scanResultType", scanResultType)
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      // No function bits are set, so the value is 0.
      putExtra("param_fun_enable", 0)
      putExtra("param_init_mode", targetCameraMode.toModeName())
    }
  }
  /**
   * Uses the same extras and bitmask 7 as buildAnswerSheetIntent; only the starting mode,
   * CorrectHomeworkMultiPageAddMode, differs.
   */
  fun buildHomeworkJudgementAddIntent(context: Context, agentId: String, pds: String, eduSource: String?, scanType: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("scanType", scanType)
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      putExtra("param_fun_enable", 1 shl 0 or (1 shl 1) or (1 shl 2))
      putExtra("param_init_mode", CameraMode.CorrectHomeworkMultiPageAddMode.toModeName())
    }
  }

  /**
   * The only builder that adds "param_student_name". createIntentForMode has no branch that calls
   * it, so it is reached only by a direct call.
   */
  fun buildStudentNameIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, studentName: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).also {
      it.putExtra("param_agent_id", agentId)
      it.putExtra("param_pds", pds)
      it.putExtra("edu_source", eduSource ?: "")
      it.putExtra("param_student_name", studentName)
      it.putExtra("param_camera_title", cameraTitle)
      it.putExtra("param_camera_center_message", cameraCenterMessage)
      it.putExtra("permission_details", albumPermissionDesc)
      // Bits 0 and 2 give 1 or 4 = 5, the same mask as buildHomeworkJudgementIntent. The two
      // differ only in the starting mode and the student name extra.
      it.putExtra("param_fun_enable", 1 shl 0 or (1 shl 2))
      it.putExtra("param_init_mode", CameraMode.CorrectHomeworkMultiPageTeacherMode.toModeName())
    }
  }

  /**
   * Homework-judgement preset that starts in CorrectHomeworkMultiPageMode without scanType.
   */
  fun buildHomeworkJudgementIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).also {
      it.putExtra("param_agent_id", agentId)
      it.putExtra("param_pds", pds)
      it.putExtra("edu_source", eduSource ?: "")
      it.putExtra("permission_details", albumPermissionDesc)
      it.putExtra("param_camera_title", cameraTitle)
      it.putExtra("param_camera_center_message", cameraCenterMessage)
      // Bits 0 and 2, value 5.
      it.putExtra("param_fun_enable", 1 shl 0 or (1 shl 2))
      it.putExtra("param_init_mode", CameraMode.CorrectHomeworkMultiPageMode.toModeName())
    }
  }

  /**
   * Whole-page judgement preset that starts in CorrectWholePageMode.
   */
  fun buildJudgementIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).also {
      it.putExtra("param_agent_id", agentId)
      it.putExtra("param_pds", pds)
      it.putExtra("edu_source", eduSource ?: "")
      it.putExtra("permission_details", albumPermissionDesc)
      it.putExtra("param_camera_title", cameraTitle)
      it.putExtra("param_camera_center_message", cameraCenterMessage)
      // Only bit 2 is set, so the value is 4.
      it.putExtra("param_fun_enable", 1 shl 2)
      it.putExtra("param_init_mode", CameraMode.CorrectWholePageMode.toModeName())
    }
  }

  /**
   * Starts in CommonMode like buildPurityIntent, with bit 0 (value 1). It differs by passing
   * scanType and turning the OCR question flags on.
   */
  fun buildOcrTextIntent(context: Context, agentId: String, pds: String, eduSource: String?, scanType: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("param_fun_enable", 1 shl 0)
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      putExtra("scanType", scanType)
      // This flag is written under two keys, "param_need_ocr_question" and "need_ocr_question",
      // both true, so a reader of either key sees it set.
      putExtra("param_need_ocr_question", true)
      // The "param_common_could_revert_camera" extra is false here and in buildPurityIntent, the
      // two CommonMode presets.
      putExtra("param_common_could_revert_camera", false)
      putExtra("need_ocr_question", true)
      putExtra("param_init_mode", CameraMode.CommonMode.toModeName())
    }
  }

  /**
   * Single-question preset reached by "mode_one_question". It has the same starting mode as
   * "mode_question", CaptureOneQuestionMode, but its mask adds bit 0.
   */
  fun buildOneQuestionIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).also {
      it.putExtra("param_agent_id", agentId)
      it.putExtra("param_pds", pds)
      it.putExtra("edu_source", eduSource ?: "")
      it.putExtra("permission_details", albumPermissionDesc)
      it.putExtra("param_camera_title", cameraTitle)
      it.putExtra("param_camera_center_message", cameraCenterMessage)
      // Bits 0 and 1 give 1 or 2 = 3, against 2 in buildQuestionIntent.
      it.putExtra("param_fun_enable", 1 shl 0 or (1 shl 1))
      it.putExtra("param_init_mode", CameraMode.CaptureOneQuestionMode.toModeName())
    }
  }

  /**
   * Topic-group assignment preset that starts in PhotoTakingTopicGroupAssignmentPageMode.
   */
  fun buildTopicGroupAssignmentIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).also {
      it.putExtra("param_agent_id", agentId)
      it.putExtra("param_pds", pds)
      it.putExtra("edu_source", eduSource ?: "")
      it.putExtra("permission_details", albumPermissionDesc)
      it.putExtra("param_camera_title", cameraTitle)
      it.putExtra("param_camera_center_message", cameraCenterMessage)
      // Only bit 3 is set, so the value is 8; no other builder here sets this bit.
      it.putExtra("param_fun_enable", 1 shl 3)
      it.putExtra("param_init_mode", CameraMode.PhotoTakingTopicGroupAssignmentPageMode.toModeName())
    }
  }
  /**
   * CommonMode preset with bit 0 (value 1) and no scanType.
   */
  fun buildPurityIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      putExtra("param_fun_enable", 1 shl 0)
      // Sets the OCR flag to false under "param_need_ocr_question" only; "need_ocr_question" is
      // not written here.
      putExtra("param_need_ocr_question", false)
      putExtra("param_common_could_revert_camera", false)
      putExtra("param_init_mode", CameraMode.CommonMode.toModeName())
    }
  }
  /**
   * Wrong-question-book preset that starts in WrongQuestionBookMultiPageMode.
   */
  fun buildWrongQuestionBookIntent(context: Context, agentId: String, pds: String, eduSource: String?, albumPermissionDesc: String, cameraTitle: String, cameraCenterMessage: String): Intent {
    return Intent(context, CustomCameraActivity::class.java).apply {
      putExtra("param_agent_id", agentId)
      putExtra("param_pds", pds)
      putExtra("edu_source", eduSource ?: "")
      putExtra("permission_details", albumPermissionDesc)
      putExtra("param_camera_title", cameraTitle)
      putExtra("param_camera_center_message", cameraCenterMessage)
      // Bits 1 and 2 give 2 or 4 = 6. Because of the parentheses, 1 shl 2 is computed on its own
      // before being or-ed with the 2 from 1 shl 1.
      putExtra("param_fun_enable", 1 shl 1 or (1 shl 2))
      putExtra("param_init_mode", CameraMode.WrongQuestionBookMultiPageMode.toModeName())
    }
  }
}
