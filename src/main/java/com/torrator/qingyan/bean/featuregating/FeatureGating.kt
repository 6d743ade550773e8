/*
 * Gson reads two feature flags; with no defaults, a missing key yields false.
 */
package com.torrator.qingyan.bean.featuregating

import com.google.gson.annotations.SerializedName

data class FeatureGating(
    @SerializedName("enable_img_to_text")
    val isImgToTextEnable: Boolean,
    @SerializedName("enable_voice_call")
    val isVoiceCallEnable: Boolean
)
