/*
 * Wraps one AssistantFeedbackInfo under the field name info.
 */
package com.torrator.qingyan.bean.agent

data class AssistantFeedbackInfoWrapper(val info:AssistantFeedbackInfo)
