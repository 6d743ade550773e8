/*
 * Wraps the navigation-graph action ids for changing the password and for closing study mode in
 * argument-free NavDirections, with a new object built on each call.
 */
package com.torrator.qingyan.core.study.mode.guide

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torrator.qingyan.core.study.mode.R

abstract class PwdNavigation {

    companion object {
        fun changePwdAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.to_change_pwd)
        }

        fun closeStudyModeAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.to_close_study_mode)
        }
    }
}
