/*
 * Second step of setting up study mode: the user retypes the password chosen earlier, which
 * arrives as the pwd argument. A match asks the server to create the sub account with it. On
 * success the fragment stores the returned user id and tokens in AppConfig and relaunches the home
 * activity in a cleared task, which leaves study mode on. A mismatch clears the input and
 * navigates back up.
 */
package com.torrator.qingyan.core.study.mode.password

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import logging.Logger2
import app.util.AppConfig
import app.util.AppContext
import app.util.ToastUtils
import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeConfirmPwdFragment : StudyModePwdFragment() {

    companion object

    /**
     * Filled from the pwd argument in onCreate with an empty default. A missing argument therefore
     * makes every nonempty code mismatch, for example "" against "1234".
     */
    var password: String = ""

    override fun submitPassword() {
        super.submitPassword()
        // On a mismatch the input is cleared, the nav controller goes back up, and no account
        // is created.
        if (!TextUtils.equals(password, code)) {
            ToastUtils.showToastAsync("两次密码输入不一致，请重新输入")

            binding.pivCode.reset()
            NavHostFragment.findNavController(this).navigateUp()
            return
        }

        // The confirmed code becomes the sub account's password. A failure leaves both the input
        // and the screen as they are.
        OnlineStudyModeDataSource.createSubAccount(code, object : AMRetrofitCallback<SubAccountData>() {
            override fun failed(errorCode: Int, errorMsg: String?) {
                Logger2.d("StudyModeConfirmPwdFragment", "failed to createSubAccount, errorCode:$errorCode, errorMsg:$errorMsg")
                ToastUtils.showToastAsync("密码错误，请重新输入")
            }

            override fun success(result: SubAccountData) {
                ToastUtils.showToastAsync("学习模式已开启")
                // The new credentials are written before the relaunch, so they are in AppConfig by
                // the time the home activity starts.
                AppConfig.getInstance().setUserId(result.user_id)
                AppConfig.getInstance().setAccessToken(AppContext.getInstance().context, result.access_token)
                AppConfig.getInstance().setRefreshToken(AppContext.getInstance().context, result.refresh_token)

                // A detached fragment skips the relaunch, yet the new credentials are already
                // stored.
                activity?.let {
                    val intent = Intent()
                    intent.setClassName(it, "com.torrator.qingyan.homepager.HomePagerActivity").setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivity(intent)
                    it.finish()
                }
            }
        })
    }

    /**
     * Reading the argument here sets password before the view exists, so a submit can never
     * compare against a field that has not been filled yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        password = arguments?.getString("pwd", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "确认密码"
        binding.tvDesc.text = "请再次输入密码"
    }
}
