/*
 * Describes one voice option; isSelected and isPlaying are mutable and both start false.
 */
package com.torrator.qingyan.bean.tts

data class VoiceType(
        val ttsName: String,
        val showName: String,
        val ttsType: String,
        val sayHello: String,
        var isSelected: Boolean = false,
        var isPlaying: Boolean = false
)
