package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import com.torrator.qingyan.core.study.mode.R
import w4.n_2

abstract class ToInputNewPwdDirections {
    companion object {
        fun create(
            originPwd: String
        ): n_2 = ToInputNewPwd(
            originPwd = originPwd
        )
    }

    data class ToInputNewPwd(
        val originPwd: String,
    ) : n_2 {
        override fun b(): Bundle = Bundle().apply {
            // This key must match the "originPwd" lookup in
            // StudyModeUpdateNewPwdFragment.onCreate.
            putString("originPwd", originPwd)
        }

        /**
         * A body property, so it is left out of the data class equals and toString.
         */
        private val actionId: Int = R.id.to_input_new_pwd

        override fun a(): Int = actionId
    }
}
