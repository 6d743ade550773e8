/*
 * Holds one agent record as an immutable data class and answers display questions from it. Panel
 * visibility defers to the nested assistant and defaults to true when there is none. The disabled
 * message prefers the record's own show_msg, then the assistant's, then a fixed Chinese fallback.
 */
package com.torrator.qingyan.bean.agent

data class IntelligentAgent @JvmOverloads constructor(
    val key: String,
    val name: String,
    val type: String,
    val page_type: String,
    val assistant_id: String,
    val assistant_info: Assistant?,
    val summary: String,
    val avatar: String,
    val model_version: String,
    val icon: String,
    val icon_lite: String,
    val template: Int,
    val user_id: String,
    val user_nickname: String,
    val description: String,
    val starter_prompts: List<String>?,
    val hit: Int,
    val scope: Int,
    val enabled: Boolean,
    val sharable: Boolean,
    val show_status: String,
    val show_msg: String,
    val title: String,
    val botFrom: String,
    val real_prompt: String,
    val real_prompt_img: String,
    val send_prompt: String,
    val question_prompt: String,
    val subscribe_id: String?,
    val subscribe_is_read: Boolean?,
    val send_imgur: String?,
    val edu_source: String?,
    val judgement_by_photo_data: String?,
    val monitor_source: String = "agent",
    val send_file: String?,
    val my_atagent: String?,
    val is_new: Boolean?,
    val prompt: String?,
    val chat_dr: Boolean?,
    val chat_net: Boolean?,
    val chat_zero: Boolean?,
    val hai_pai_hide_bottom_input: String?,
    val edu_question_id: String?,
    val edu_from_conversation_id: String?,
    val topic_page: String?
) {
    fun couldShowOptPanel(): Boolean {
        return this.assistant_info?.couldShowOptPanel() ?: true
    }

    fun getAgentDisableContent(): String {
        // An empty show_msg counts as absent; a non-empty one wins over the assistant's message.
        if (show_msg != "") {
            return show_msg
        }
        val showMsg = this.assistant_info?.show_msg
        // A null assistant_info reaches the fallback too; an empty assistant message is returned
        // as is.
        if (showMsg != null) {
            return showMsg
        } else {
            return "该智能体不可用"
        }
    }

    fun isAgentDisabled(): Boolean {
        return !enabled
    }

}
