/*
 * New-password step of a password change: it reads the old password from the "originPwd" argument
 * and rejects a new code equal to it. Otherwise it moves to the confirm step carrying both values.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.util.ToastUtils
import app.navigation.NavigationUtil
import androidx.navigation.fragment.NavHostFragment

class StudyModeUpdateNewPwdFragment : StudyModePwdFragment() {

    /** 旧的密码 */
    private var originPwd: String = ""

    override fun submitPassword() {
        super.submitPassword()
        // For example, origin "1234" and entry "1234" mark the input as an error, show a toast and
        // stay on this screen.
        if (TextUtils.equals(originPwd, code)) {
            binding.pivCode.showError()
            ToastUtils.showToastAsync("跟上次密码相同，请重新设置")
            return
        }
        val action = ToConfirmNewPwdDirections.create(originPwd, code)
        NavigationUtil.navigate(NavHostFragment.findNavController(this), action)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key yields "", which matches no non-empty code.
        originPwd = arguments?.getString("originPwd", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "请输入新密码"
        binding.tvDesc.text = "新密码将用于关闭学习模式"
    }

}
