/*
 * Shows the study-mode-on guide, reusing the base layout with on-state text and icon and a visible
 * edit link. Submit navigates to the close-study-mode password screen and edit to the
 * change-password screen, both through PwdNavigation actions.
 */
package com.torrator.qingyan.core.study.mode.guide

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.navigation.NavigationUtil
import com.torrator.qingyan.core.study.mode.R

class StudyModeOnGuideFragment : StudyModeGuideFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvStudyModeStatus.text = "学习模式已开启"
        binding.tvSubmit.text = "关闭学习模式"
        binding.ivStudyModeStatus.setImageResource(R.drawable.icon_study_mode_on)
        binding.tvEdit.visibility = View.VISIBLE

        binding.tvSubmit.setOnClickListener {
            NavigationUtil.navigate(NavHostFragment.findNavController(this), PwdNavigation.closeStudyModeAction())
        }

        binding.tvEdit.setOnClickListener {
            NavigationUtil.navigate(NavHostFragment.findNavController(this), PwdNavigation.changePwdAction())
        }
    }
}
