/*
 * Maps the Gson "diwen_list" array to a hint list and returns one entry at random, or a fixed
 * prompt when the list is empty.
 */
package com.torrator.qingyan.bean.texthint

import com.google.gson.annotations.SerializedName
import java.util.Random

data class InputHintData(
    @SerializedName("diwen_list")
    val hints: List<String>
) {
    fun hint(): String {
        var nextIntIndex = -1
        if (hints.isNotEmpty()) {
            nextIntIndex = Random().nextInt(hints.size)
        }
        return if (nextIntIndex != -1) {
            hints[nextIntIndex]
        } else {
            "输入你的问题或需求"
        }
    }
}
