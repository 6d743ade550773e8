/*
 * Builds the list of text-to-speech voice types, preferring a list from app config and falling
 * back to two built-in voices. Each voice whose showName equals the stored voice-type setting is
 * marked selected, and also playing when asked. getVoiceType builds the same list to pick the
 * ttsName and ttsType to use, taking the first entry when none matches.
 */
package com.torrator.qingyan.network.datasource

import android.text.TextUtils


import com.google.gson.Gson
import com.torrator.qingyan.bean.tts.VoiceList
import com.torrator.qingyan.bean.tts.VoiceType

import app.util.AppConfig
import app.util.AppContext

object TTSVoiceTypeDataSource {

    // 优先使用配置中的音色列表，为空或解析失败时使用本地默认
    fun generateTTSVoiceTypeItems(shouldChangePlay: Boolean): List<VoiceType> {
        val desc = AppConfig.getInstance().getVoiceListConfig()
        // An empty config string, a parse exception, or a parsed list that is null or empty all
        // lead to the built-in list, so the result always has at least one entry.
        val list = if (!TextUtils.isEmpty(desc)) {
            val gson = Gson()
            try {
                val voiceList = gson.fromJson(desc, VoiceList::class.java)
                voiceList.list.takeIf { !it.isNullOrEmpty() } ?: localVoiceTypes()
            } catch (ex: Exception) {
                localVoiceTypes()
            }
        } else {
            localVoiceTypes()
        }
        // updateItem changes each matched VoiceType in place through apply, so the items in list
        // carry the new flags.
        list.map { type ->
            var mappedType = type
            if (conditionMet(mappedType)) {
                mappedType = updateItem(mappedType, shouldChangePlay)
            }
            mappedType
        }.toMutableList()
        return list
    }

    private fun updateItem(
        type: VoiceType, shouldChangePlay: Boolean
    ): VoiceType {
        return type.apply {
            isSelected = true
            if (shouldChangePlay) {
                isPlaying = true
            }
        }
    }

    private fun localVoiceTypes(): List<VoiceType> =
        arrayListOf(
            VoiceType(
                "灿灿",
                "标准女声",
                "BV700_streaming",
                "哈喽，有什么我可以为你解答的",
                false,
                false
            ),
            VoiceType(
                "通用男声",
                "标准男声",
                "BV002_streaming",
                "很高兴见到你，有什么想和我说的吗？",
                false,
                false
            )
        )

    private fun conditionMet(type: VoiceType): Boolean {
        // The stored setting is compared with showName, not with ttsName or ttsType.
        val value = AppConfig.getInstance()
            .getVoiceType(AppContext.getInstance().context, "标准女声")
        return TextUtils.equals(value, type.showName)
    }

    fun getVoiceType(): Pair<String?, String?>? {
        // Passing false means no item is set playing while the voice is being picked.
        val types = generateTTSVoiceTypeItems(false)
        for (item in types) {
            if (conditionMet(item)) {
                return Pair(item.ttsName, item.ttsType)
            }
        }
        // The list is never empty, so when nothing matches this returns the first voice's name and
        // type.
        return types[0]?.let { Pair(it.ttsName, it.ttsType) }
    }
}
