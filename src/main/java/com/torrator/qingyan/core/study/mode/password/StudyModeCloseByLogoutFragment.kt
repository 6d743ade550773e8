/*
 * Asks for the study-mode password before logout and closes study mode on the server with it. On
 * success it clears the study-mode extra, stores the returned user id and tokens, and finishes the
 * activity with RESULT_OK. Back finishes it with RESULT_CANCELED, so the calling activity can tell
 * the two outcomes apart.
 */
package com.torrator.qingyan.core.study.mode.password

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.util.AppConfig
import app.util.AppContext
import app.util.ToastUtils
import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeCloseByLogoutFragment : StudyModePwdFragment() {

    override fun submitPassword() {
        super.submitPassword()

        OnlineStudyModeDataSource.closeStudyMode(code, object : AMRetrofitCallback<SubAccountData>() {
            override fun failed(errorCode: Int, errorMsg: String?) {
                // A failed close clears the input for another try and leaves the activity open,
                // with no result set.
                binding.pivCode.reset()
                ToastUtils.showToastAsync("密码错误，请重试")
            }

            override fun success(result: SubAccountData) {
                ToastUtils.showToastAsync("学习模式已关闭")

                // Unlike the plain close screen, this path also resets the study-mode extra to an
                // empty string before storing the new credentials.
                AppConfig.getInstance().setStudyModeExtra("")
                AppConfig.getInstance().setUserId(result.user_id)
                AppConfig.getInstance().setAccessToken(AppContext.getInstance().context, result.access_token)
                AppConfig.getInstance().setRefreshToken(AppContext.getInstance().context, result.refresh_token)

                // The activity finishes with no relaunch, so control returns to whatever started
                // it, together with RESULT_OK.
                activity?.let {
                    it.setResult(Activity.RESULT_OK)
                    it.finish()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = "输入密码"
        binding.tvDesc.text = "已开启学习模式，\n退出登录前请输入学习模式密码"

        // Replaces any back handler set by super with one that reports RESULT_CANCELED before
        // finishing.
        binding.ivBack.setOnClickListener {
            activity?.let {
                it.setResult(Activity.RESULT_CANCELED)
                it.finish()
            }
        }
        binding.layoutFindBackPassword.visibility = View.VISIBLE
    }
}
