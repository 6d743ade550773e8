/*
 * Wraps a single navigation-graph action id in an argument-free NavDirections, so callers can move
 * to password setup without building the action themselves.
 */
package com.torrator.qingyan.core.study.mode.guide

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torrator.qingyan.core.study.mode.R

abstract class GuideNavigation {

    companion object {
        fun setupPwdAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.to_setup_pwd)
        }
    }
}
