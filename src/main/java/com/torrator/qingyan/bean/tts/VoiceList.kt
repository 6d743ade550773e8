/*
 * Wraps the list of voice types.
 */
package com.torrator.qingyan.bean.tts

data class VoiceList(val list: List<VoiceType>)
