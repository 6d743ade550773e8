package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import com.torrator.qingyan.core.study.mode.R
import w4.n_2

abstract class ToConfirmPwdDirections {
    companion object {
        fun create(pwd: String): n_2 = ToConfirmPwd(
            pwd = pwd
        )
    }

    data class ToConfirmPwd(
        val pwd: String,
    ) : n_2 {
        override fun b(): Bundle = Bundle().apply {
            // The key name is the contract with the receiving destination; renaming only one side
            // loses the value.
            putString("pwd", pwd)
        }

        private val actionId: Int = R.id.to_confirm_pwd

        override fun a(): Int = actionId
    }
}
