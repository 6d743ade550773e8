/*
 * Last step of changing the password: the user types the new password again, and it is compared
 * with the one passed in. A match sends the origin and new passwords to the server and finishes
 * the activity on success. A server failure only shows a toast and keeps the screen.
 */
package com.torrator.qingyan.core.study.mode.password

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import logging.Logger2
import app.util.ToastUtils
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeConfirmNewPwdFragment : StudyModePwdFragment() {

    companion object

    /**
     * Read from the originPwd argument in onCreate; it is an empty string when the argument is
     * missing.
     */
    var originPassword: String = ""
    /**
     * Read from the pwd argument; the typed code must equal it. With the argument missing it is
     * empty, so any nonempty code, for example "1234", fails TextUtils.equals.
     */
    var newPassword: String = ""

    override fun submitPassword() {
        super.submitPassword()
        // On a mismatch the input is cleared, the nav controller goes back up, and nothing is
        // sent.
        if (!TextUtils.equals(newPassword, code)) {
            binding.pivCode.reset()
            NavHostFragment.findNavController(this).navigateUp()

            ToastUtils.showToastAsync("两次密码不一致，请重新设置")
            return
        }

        // On failure the typed code stays in place, unlike the mismatch path, which resets it.
        OnlineStudyModeDataSource.replaceStudyModePassword(originPassword,
            code, object: AMRetrofitCallback<Any>(){
                override fun failed(errorCode: Int, errorMsg: String?) {
                    Logger2.d("StudyModeConfirmNewPwdFragment",
                        "failed to replaceStudyModePassword, errorCode:$errorCode, errorMsg:$errorMsg"
                    )

                    ToastUtils.showToastAsync("遇到小小问题，请稍后重试")
                }

                override fun success(result: Any?) {
                    ToastUtils.showToastAsync("修改成功")
                    // Finishing the whole activity ends the change-password flow rather than
                    // stepping back one screen.
                    activity?.finish()
                }
            })
    }

    /**
     * The arguments are read in onCreate, so both fields are filled before the view exists and
     * submit can be tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originPassword = arguments?.getString("originPwd", "") ?: ""
        newPassword = arguments?.getString("pwd", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "确认新密码"
        binding.tvDesc.text = "请再次输入新密码"
    }
}
