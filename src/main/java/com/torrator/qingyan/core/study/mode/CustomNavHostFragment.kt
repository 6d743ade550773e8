/*
 * Extends the navigation host so its controller can also use StudyModeNavigator, built from this
 * fragment's context, its child fragment manager and its own id as the container. The super call
 * registers the default navigators first, and this one is added to the same provider.
 */
package com.torrator.qingyan.core.study.mode

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import navigator.StudyModeNavigator

class CustomNavHostFragment : NavHostFragment() {
    override fun onCreateNavController(navController: NavController) {
        super.onCreateNavController(navController)
        val context = requireContext()
        val fragmentManager = childFragmentManager
        val containerId = id
        navController.navigatorProvider.addNavigator(
            StudyModeNavigator(
                context = context,
                manager = fragmentManager,
                containerId = containerId
            )
        )
    }

    companion object
}
