/*
 * Builds the navigation action to the confirm-new-password destination, packing the old and new
 * passwords into its arguments.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import com.torrator.qingyan.core.study.mode.R
import androidx.navigation.NavDirections

abstract class ToConfirmNewPwdDirections {
    companion object {
        fun create(originPwd: String, pwd: String): NavDirections = ToConfirmNewPwd(
            originPwd = originPwd,
            pwd = pwd
        )
    }

    data class ToConfirmNewPwd(
        val originPwd: String,
        val pwd: String,
    ) : NavDirections {
        /**
         * A fresh Bundle is built on each call; the keys "originPwd" and "pwd" must match what the
         * destination reads.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("originPwd", originPwd)
            putString("pwd", pwd)
        }

        private val actionId: Int = R.id.to_confirm_new_pwd

        override fun getActionId(): Int = actionId
    }
}
