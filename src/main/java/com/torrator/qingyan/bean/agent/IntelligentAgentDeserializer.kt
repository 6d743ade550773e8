/*
 * Turns a Gson JSON object into an IntelligentAgent. Most fields are read from the top-level
 * object first. Many then fall back to the matching field of the parsed assistant_info value, and
 * finally to a fixed default: an empty string, 0, true, false, "xiaozhi", "GLM-4" or "agent". The
 * nullable fields with no default, such as subscribe_id or send_file, stay null when their key is
 * missing. Most reads use Gson's direct accessors. Four string fields go through the local
 * safeGetString instead, which yields an empty string for any non-string value.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * 自定义反序列化器，优先使用 JSON 中的字段，缺失时回退到 assistant_info 或默认值
 */
class IntelligentAgentDeserializer : JsonDeserializer<IntelligentAgent> {
    /**
     * Ignores typeOfT and context, so the result depends only on json. assistantInfo and
     * starterPrompts are computed before any field is read, so both helpers run even when every
     * top-level key is present. For example, JSON with no "name" key but an assistant_info name of
     * "A" gives name "A"; with neither, name is "". The field my_atagent is read from the
     * "at_agent" key.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): IntelligentAgent {
        // Requires a non-null JSON object. A null json fails at the non-null assertion, and a
        // non-object element makes asJsonObject throw, before any field is read.
        val jsonObject = json?.asJsonObject!!

        // 解析默认的 assistant_info
        val assistantInfo = getAssistant(jsonObject, "assistant_info")

        // 解析 starter_prompts 数组
        val starterPrompts = getListFromJsonArray(jsonObject, "starter_prompts")

        // 安全取值辅助函数：检查 JSON 元素类型，避免对非字符串类型调用 getAsString 导致崩溃
        fun JsonObject.safeGetString(key: String): String {
            // get returns null for a missing key, and the check below turns that into an empty
            // string.
            val element: JsonElement? = this.get(key)
            // A number such as {"prompt": 5} is a primitive but not a string, so it gives "". An
            // object or array value fails the primitive check and also gives "".
            return if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element.getAsString()
            } else {
                ""
            }
        }

        // 从 JSON 数据中读取字段值，如果不存在则使用默认值
        return IntelligentAgent(
            key = jsonObject.get("key")?.asString ?: assistantInfo?.key ?: "",
            name = jsonObject.get("name")?.asString ?: assistantInfo?.name ?: "",
            type = jsonObject.get("type")?.asString ?: assistantInfo?.type ?: "",
            page_type = jsonObject.get("page_type")?.asString ?: "xiaozhi",
            assistant_id = jsonObject.get("assistant_id")?.asString ?: assistantInfo?.assistant_id ?: "",
            assistant_info = assistantInfo,
            summary = jsonObject.get("summary")?.asString ?: "",
            avatar = jsonObject.get("avatar")?.asString ?: assistantInfo?.avatar ?: "",
            model_version = jsonObject.get("model_version")?.asString ?: assistantInfo?.model_version ?: "GLM-4",
            icon = jsonObject.get("icon")?.asString ?: "",
            icon_lite = jsonObject.get("icon_lite")?.asString ?: "",
            template = jsonObject.get("template")?.asInt ?: 0,
            user_id = jsonObject.get("user_id")?.asString ?: "",
            user_nickname = jsonObject.get("user_nickname")?.asString ?: assistantInfo?.user_nickname ?: "",
            description = jsonObject.get("description")?.asString ?: assistantInfo?.description ?: "",
            starter_prompts = starterPrompts,
            hit = jsonObject.get("hit")?.asInt ?: assistantInfo?.hit ?: 0,
            scope = jsonObject.get("scope")?.asInt ?: assistantInfo?.scope ?: 0,
            enabled = jsonObject.get("enabled")?.asBoolean ?: assistantInfo?.enabled ?: true,
            sharable = jsonObject.get("sharable")?.asBoolean ?: assistantInfo?.sharable ?: true,
            show_status = jsonObject.get("show_status")?.asString
                ?: (if (assistantInfo != null) assistantInfo.show_status else ""),
            show_msg = jsonObject.get("show_msg")?.asString ?: assistantInfo?.show_msg ?: "",
            title = jsonObject.get("title")?.asString ?: assistantInfo?.title ?: "",
            botFrom = jsonObject.get("botFrom")?.asString ?: assistantInfo?.botFrom ?: "",
            real_prompt = jsonObject.get("real_prompt")?.asString ?: "",
            real_prompt_img = jsonObject.get("real_prompt_img")?.asString ?: "",
            send_prompt = jsonObject.get("send_prompt")?.asString ?: "",
            question_prompt = jsonObject.get("question_prompt")?.asString ?: "",
            subscribe_id = jsonObject.get("subscribe_id")?.asString,
            subscribe_is_read = jsonObject.get("subscribe_is_read")?.asBoolean,
            send_imgur = jsonObject.get("send_imgur")?.asString,
            edu_source = jsonObject.get("edu_source")?.asString,
            judgement_by_photo_data = jsonObject.get("judgement_by_photo_data")?.asString,
            monitor_source = jsonObject.get("monitor_source")?.asString ?: "agent",
            send_file = jsonObject.get("send_file")?.asString,
            my_atagent = jsonObject.get("at_agent")?.asString,
            is_new = jsonObject.get("is_new")?.asBoolean ?: false,
            prompt = jsonObject.safeGetString("prompt"),
            chat_net = jsonObject.get("chat_net")?.asBoolean ?: false,
            chat_zero = jsonObject.get("chat_zero")?.asBoolean ?: false,
            chat_dr = jsonObject.get("chat_dr")?.asBoolean ?: false,
            hai_pai_hide_bottom_input = jsonObject.safeGetString("hai_pai_hide_bottom_input"),
            edu_question_id = jsonObject.safeGetString("edu_question_id"),
            edu_from_conversation_id = jsonObject.safeGetString("edu_from_conversation_id"),
            topic_page = jsonObject.safeGetString("topic_page")
        )
    }
}
