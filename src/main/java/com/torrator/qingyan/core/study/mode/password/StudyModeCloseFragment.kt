/*
 * Asks for the study-mode password and closes study mode on the server with it. On success it
 * stores the returned user id and tokens in AppConfig and relaunches the home activity in a fresh
 * task. On failure it clears the input for another try. Unlike the logout variant, it leaves the
 * study-mode extra untouched and sets no activity result.
 */
package com.torrator.qingyan.core.study.mode.password

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.util.AppConfig
import app.util.AppContext
import app.util.ToastUtils
import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeCloseFragment : StudyModePwdFragment() {

    override fun submitPassword() {
        super.submitPassword()

        OnlineStudyModeDataSource.closeStudyMode(code, object : AMRetrofitCallback<SubAccountData>() {
            override fun failed(errorCode: Int, errorMsg: String?) {
                // Only the input is reset; the screen stays, so the user can retype at once.
                binding.pivCode.reset()
                ToastUtils.showToastAsync("密码错误，请重试")
            }

            override fun success(result: SubAccountData) {
                ToastUtils.showToastAsync("学习模式已关闭")

                AppConfig.getInstance().setUserId(result.user_id)
                AppConfig.getInstance().setAccessToken(AppContext.getInstance().context, result.access_token)
                AppConfig.getInstance().setRefreshToken(AppContext.getInstance().context, result.refresh_token)

                // CLEAR_TASK with NEW_TASK removes every activity below, so back cannot return to
                // the password screen. A detached fragment skips the relaunch but keeps the
                // credentials already saved.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "输入密码"
        binding.tvDesc.text = "关闭学习模式请输入密码"
        binding.layoutFindBackPassword.visibility = View.VISIBLE
    }
}
