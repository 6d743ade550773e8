/*
 * Groups an assistant id, an integer score and a content string.
 */
package com.torrator.qingyan.bean.agent

data class AssistantFeedbackInfo(val assistant_id:String,val score:Int,val content:String)
