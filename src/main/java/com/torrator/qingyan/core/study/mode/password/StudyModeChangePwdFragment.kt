/*
 * First step of changing the study-mode password: the server checks the entered code as the
 * current password. On success the fragment navigates to the new-password screen with that code as
 * the argument. On failure it logs the error, clears the input and shows an error toast so the
 * user can retry.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import logging.Logger2
import app.navigation.NavigationUtil
import app.util.ToastUtils
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeChangePwdFragment : StudyModePwdFragment() {

    companion object {}

    override fun submitPassword() {
        super.submitPassword()

        OnlineStudyModeDataSource.verifyStudyModePassword(code, object :
            AMRetrofitCallback<Any>() {
            override fun failed(errorCode: Int, errorMsg: String?) {
                Logger2.d("StudyModeChangePwdFragment", "failed to verifyStudyModePassword, errorCode:$errorCode, errorMsg:$errorMsg")
                binding.pivCode.reset()
                ToastUtils.showToastAsync("密码错误，请重新输入")
            }

            override fun success(result: Any?) {
                // The navigation runs only after the server accepts the code, and the
                // just-verified code is passed to the next screen.
                NavigationUtil.navigate(
                    NavHostFragment.findNavController(this@StudyModeChangePwdFragment),
                    ToInputNewPwdDirections.create(code)
                )
            }
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These texts overwrite whatever the base class set, because super.onViewCreated runs
        // first.
        binding.tvTitle.text = "修改密码"
        binding.tvDesc.text = "请输入当前密码"
        binding.layoutFindBackPassword.visibility = View.VISIBLE
    }
}
