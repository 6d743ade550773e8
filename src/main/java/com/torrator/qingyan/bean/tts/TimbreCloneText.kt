/*
 * Wraps one non-null text string as a plain value object.
 */
package com.torrator.qingyan.bean.tts

data class TimbreCloneText(val text: String)
