/*
 * Builds the navigation action to the confirm-password destination, carrying the entered code as
 * its only argument.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import com.torrator.qingyan.core.study.mode.R
import androidx.navigation.NavDirections

abstract class ToConfirmPwdDirections {
    companion object {
        fun create(pwd: String): NavDirections = ToConfirmPwd(
            pwd = pwd
        )
    }

    data class ToConfirmPwd(
        val pwd: String,
    ) : NavDirections {
        override fun getArguments(): Bundle = Bundle().apply {
            putString("pwd", pwd)
        }

        /**
         * Because it is a body property, actionId is left out of the data class equals, so two
         * directions compare equal by pwd alone.
         */
        private val actionId: Int = R.id.to_confirm_pwd

        override fun getActionId(): Int = actionId
    }
}
