/*
 * Password setup step: it titles the shared entry screen and, once a full code is entered,
 * navigates to the confirmation step with that code as its "pwd" argument.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import android.view.View
import app.navigation.NavigationUtil
import androidx.navigation.fragment.NavHostFragment

class StudyModeSetupPwdFragment : StudyModePwdFragment() {

    override fun submitPassword() {
        super.submitPassword()
        // code was set by handlePasswordComplete just before this call.
        val action = ToConfirmPwdDirections.create(code)
        NavigationUtil.navigate(NavHostFragment.findNavController(this), action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "设置密码"
        binding.tvDesc.text = "此密码将用于关闭学习模式"
    }

}
