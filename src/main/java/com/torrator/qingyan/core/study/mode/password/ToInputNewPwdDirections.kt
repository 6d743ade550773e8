/*
 * Builds the navigation action to the new-password entry step, carrying the current password.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import com.torrator.qingyan.core.study.mode.R
import androidx.navigation.NavDirections

abstract class ToInputNewPwdDirections {
    companion object {
        fun create(
            originPwd: String
        ): NavDirections = ToInputNewPwd(
            originPwd = originPwd
        )
    }

    data class ToInputNewPwd(
        val originPwd: String,
    ) : NavDirections {
        override fun getArguments(): Bundle = Bundle().apply {
            // StudyModeUpdateNewPwdFragment reads this "originPwd" key in onCreate, so renaming it
            // on only one side leaves that fragment with "".
            putString("originPwd", originPwd)
        }

        private val actionId: Int = R.id.to_input_new_pwd

        override fun getActionId(): Int = actionId
    }
}
