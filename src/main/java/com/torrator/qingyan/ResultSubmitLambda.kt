/*
 * Hands a JSON string back to whoever started the activity as an OK result, then closes the
 * activity.
 */
package com.torrator.qingyan

import android.app.Activity
import android.content.Intent

/**
 * 结果提交lambda
 */
class ResultSubmitLambda(
    private val activity: CustomCameraActivity
) : (String) -> Unit {

    override fun invoke(json: String) {
        val intent = Intent()
        intent.putExtra("key_output_data", json)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
