/*
 * Shows the study-mode-off guide and turns study mode on when submit is tapped. The tap asks the
 * data source for sub-account status, and StatusCallback then opens study mode directly if a sub
 * account exists or navigates to password setup if not. Opening stores the returned user id and
 * tokens in AppConfig and relaunches the home activity in a cleared task.
 */
package com.torrator.qingyan.core.study.mode.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import logging.Logger2
import app.navigation.NavigationUtil
import app.util.AppConfig
import app.util.AppContext
import app.util.ToastUtils
import com.torrator.qingyan.bean.studymode.SubAccountData
import com.torrator.qingyan.bean.studymode.SubAccountStatus
import com.torrator.qingyan.core.study.mode.R
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.datasource.OnlineStudyModeDataSource

class StudyModeOffGuideFragment : StudyModeGuideFragment() {

    companion object

    /**
     * Keeps a reference to the fragment so the reply can call back into it. A null status, or one
     * whose exists is not true, counts as no account and leads to password setup.
     */
    class StatusCallback(val fragment: StudyModeOffGuideFragment):
        AMRetrofitCallback<SubAccountStatus>() {
        override fun failed(errorCode: Int, errorMsg: String?) {
            Logger2.d("StudyModeOffGuideFragment", "failed to getSubAccountStatus, errorCode:$errorCode, errorMsg:$errorMsg")
            ToastUtils.showToastAsync("开启学习模式失败")
        }

        override fun success(result: SubAccountStatus?) {
            if (result?.exists == true) {
                fragment.openStudyMode()
            } else {
                fragment.navigateToSetPwd()
            }
        }
    }

    fun navigateToSetPwd() {
        NavigationUtil.navigate(NavHostFragment.findNavController(this), GuideNavigation.setupPwdAction())
    }

    /**
     * Within this class it runs only from StatusCallback after an existing sub account is
     * reported, so no password is asked here.
     */
    fun openStudyMode() {
        OnlineStudyModeDataSource.openStudyMode(object: AMRetrofitCallback<SubAccountData>() {
            override fun failed(errorCode: Int, errorMsg: String?) {
                ToastUtils.showToastAsync("开启学习模式失败")
            }

            override fun success(result: SubAccountData?) {
                // A null body is dropped silently: no toast, no stored credentials, no relaunch.
                result ?: return

                ToastUtils.showToastAsync("学习模式已开启")
                // The returned user id and tokens replace the current ones in AppConfig before the
                // activity is relaunched.
                AppConfig.getInstance().setUserId(result.user_id)
                AppConfig.getInstance().setAccessToken(AppContext.getInstance().context, result.access_token)
                AppConfig.getInstance().setRefreshToken(AppContext.getInstance().context, result.refresh_token)

                // NEW_TASK with CLEAR_TASK drops the whole back stack, so back from home cannot
                // return here. If the fragment is detached the relaunch is skipped, though the
                // credentials are already saved.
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
        binding.tvStudyModeStatus.text = "学习模式未开启"
        binding.tvSubmit.text = "开启学习模式"
        binding.ivStudyModeStatus.setImageResource(R.drawable.icon_study_mode_off)
        binding.tvEdit.visibility = View.GONE

        // Each tap starts a new status request; nothing here stops repeated taps from sending
        // several.
        binding.tvSubmit.setOnClickListener {
            OnlineStudyModeDataSource.getSubAccountStatus(StatusCallback(this))
        }
    }
}
