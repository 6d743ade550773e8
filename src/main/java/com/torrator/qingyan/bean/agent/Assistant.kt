/*
 * Models an assistant entry so it can pass between Android components as a Parcelable and be
 * exported as a JSON object. writeToParcel and CREATOR.createFromParcel are a matched pair: they
 * must list the fields in the same order with the same encodings. toJSON is a separate path that
 * emits the same fields by name. The nested AssistantAdvanceConfig is carried in both formats, and
 * helper methods read layout and speech settings from it.
 */
package com.torrator.qingyan.bean.agent

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The defaults for botFrom, model_version and background apply only when a caller omits those
 * arguments. The parcel path passes every argument explicitly, so a null that was written comes
 * back as null, not as the default.
 */
data class Assistant constructor(
    val assistant_id: String?,
    val user_nickname: String?,
    val name: String?,
    val description: String?,
    val avatar: String?,
    val starter_prompts: List<String>?,
    val pv: Int,
    val hit: Int,
    val scope: Int,
    val enabled: Boolean,
    val forum_enabled: Boolean,
    val editable: Boolean,
    val sharable: Boolean,
    val show_status: String,
    val show_msg: String?,
    var botFrom: String? = "",
    var title: String?,
    var key: String?,
    var type: String?,
    var model_version: String? = "GLM-4",
    // 近7天使用量
    val hit_7_day: Int,
    val view_type: String?,
    val is_top: Boolean,
    // 背景
    val background: String? = "",
    // 高级配置
    val advanced_config: AssistantAdvanceConfig?,
    var real_prompt: String?,
    var badge: String?,
    var chat_mode: String?,
    var history_ids: String?,
    var sourceParams: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Assistant> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. Any non-zero int is read
         * back as true, and advanced_config is decoded only when the presence int before it is
         * non-zero. Adding or reordering a field here without the same change in writeToParcel
         * shifts every later read.
         */
        override fun createFromParcel(parcel: Parcel) = Assistant(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else AssistantAdvanceConfig.CREATOR.createFromParcel(
                parcel
            ),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Required by the Parcelable contract so Android can allocate typed arrays when parceling
         * groups of assistants.
         */
        override fun newArray(size: Int) = arrayOfNulls<Assistant?>(size)
    }

    fun couldShowOptPanel(): Boolean {
        // A missing advanced_config compares as null, which differs from "simple_voice", so the
        // panel is allowed. Only an explicit "simple_voice" layout returns false.
        return advanced_config?.input_box_layout != "simple_voice"
    }

    fun toJSON(): JSONObject {
        val jsonObj = JSONObject()
        // In Android's org.json, putting a null value removes the key. Null fields such as a
        // missing avatar or advanced_config are therefore left out of the result rather than
        // written as JSON null.
        try {
            jsonObj.put("assistant_id", assistant_id)
            jsonObj.put("user_nickname", user_nickname)
            jsonObj.put("name", name)
            jsonObj.put("description", description)
            jsonObj.put("avatar", avatar)
            // A null starter_prompts still yields an empty array, so that key is present even when
            // there are no prompts.
            val starterPrompts = JSONArray()
            starter_prompts?.forEach {
                starterPrompts.put(it)
            }
            jsonObj.put("advanced_config", advanced_config?.toJSON())
            jsonObj.put("starter_prompts", starterPrompts)
            jsonObj.put("pv", pv)
            jsonObj.put("hit", hit)
            jsonObj.put("scope", scope)
            jsonObj.put("enabled",enabled)
            jsonObj.put("forum_enabled", forum_enabled)
            jsonObj.put("editable", editable)
            jsonObj.put("sharable", sharable)
            jsonObj.put("show_status", show_status)
            jsonObj.put("show_msg", show_msg)
            jsonObj.put("botFrom", botFrom)
            jsonObj.put("title", title)
            jsonObj.put("key", key)
            jsonObj.put("type", type)
            jsonObj.put("model_version", model_version)
            jsonObj.put("hit_7_day", hit_7_day)
            jsonObj.put("view_type", view_type)
            jsonObj.put("is_top", is_top)
            jsonObj.put("background", background)
            jsonObj.put("real_prompt", real_prompt)
            jsonObj.put("badge", badge)
            jsonObj.put("chat_mode", chat_mode)
            jsonObj.put("history_ids", history_ids)
            jsonObj.put("sourceParams", sourceParams)
        } catch (e: Exception) {
        }
        // If a put throws, the empty catch swallows it. The object is returned holding only the
        // fields added before the failure.
        return jsonObj
    }

    /**
     * Returns null when either advanced_config or its tts_config is missing.
     */
    fun ttsConfig(): AssistantTTSConfig? {
        return advanced_config?.tts_config
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(assistant_id)
        out.writeString(user_nickname)
        out.writeString(name)
        out.writeString(description)
        out.writeString(avatar)
        out.writeStringList(starter_prompts)
        out.writeInt(pv)
        out.writeInt(hit)
        out.writeInt(scope)
        // Booleans are written as 1 or 0 ints because createFromParcel decodes them with readInt()
        // != 0.
        out.writeInt(if (enabled) 0x01 else 0x00)
        out.writeInt(if (forum_enabled) 0x01 else 0x00)
        out.writeInt(if (editable) 0x01 else 0x00)
        out.writeInt(if (sharable) 0x01 else 0x00)
        out.writeString(show_status)
        out.writeString(show_msg)
        out.writeString(botFrom)
        out.writeString(title)
        out.writeString(key)
        out.writeString(type)
        out.writeString(model_version)
        out.writeInt(hit_7_day)
        out.writeString(view_type)
        out.writeInt(if (is_top) 0x01 else 0x00)
        out.writeString(background)
        // This presence flag tells the reader whether to call AssistantAdvanceConfig.CREATOR. The
        // nested fields are written inline in the same parcel, between background and real_prompt.
        out.writeInt(if (advanced_config == null) 0x00 else 0x01)
        if (advanced_config != null) {
            advanced_config.writeToParcel(out, flags)
        }
        out.writeString(real_prompt)
        out.writeString(badge)
        out.writeString(chat_mode)
        out.writeString(history_ids)
        out.writeString(sourceParams)
    }
}
