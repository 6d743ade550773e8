/*
 * Hosts the study mode screens in one activity whose navigation graph starts at one of three
 * destinations. StudyModeLauncher opens it by class name unless the calling activity is already
 * released. onCreate makes the status bar transparent, reads the logout flag and inflates the
 * layout. It then builds the graph with a start destination picked from that flag and the
 * study-mode config, while a listener keeps the current destination id. Each user interaction is
 * passed to the primary main navigation fragment so it can reset its idle timer.
 */
package com.torrator.qingyan.core.study.mode

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.databinding.ActivityMainStudyModeBinding
import app.util.ActivityChecker
import app.util.AppConfig

class StudyModeMainActivity : AppCompatActivity() {
    object StudyModeLauncher {

        /**
         * 启动伴学模式页面。
         *
         * @param activity 当前 Activity。
         */
        fun start(activity: Activity) {
            if (ActivityChecker.isReleased(activity)) {
                return
            }

            val intent = Intent()
            intent.setClassName(activity,StudyModeMainActivity::class.java.name)
            activity.startActivity(intent)
        }

    }

    private lateinit var binding: ActivityMainStudyModeBinding
    private lateinit var navController: NavController
    private lateinit var navHostFragment: NavHostFragment

    /**
     * Stays at -1 until the first destination change, then follows the listener set in onCreate.
     */
    private var currentDestinationId = -1
    private var isLogout = false

    /**
     * 获取主导航 Fragment。
     */
    fun getMainNavigationFragment(): MainNavigationFragment? {
        // Gives null when there is no primary navigation fragment or it is of another type;
        // navHostFragment must already be set by onCreate.
        return navHostFragment.childFragmentManager
            .primaryNavigationFragment as? MainNavigationFragment
    }

    /**
     * 设置状态栏
     *
     * @param window 当前 Window。
     */
    private fun setLightStatusBar(window: Window) {
        // Masking uiMode keeps only the night bits; only an explicit night-off counts as light, so
        // an undefined night mode is treated as not light.
        val currentNightMode = window.context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        val isUseLightTheme = (currentNightMode == Configuration.UI_MODE_NIGHT_NO)
        // API 30 and up let content draw behind the system bars and set the appearance through the
        // insets controller; older versions set or clear only the light-status-bar bit and keep
        // the other visibility bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            insetsController.isAppearanceLightStatusBars = isUseLightTheme
        } else {
            var systemUiVisibility = window.decorView.systemUiVisibility
            systemUiVisibility = if (isUseLightTheme) {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                systemUiVisibility and
                        (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            }
            window.decorView.systemUiVisibility = systemUiVisibility
        }
    }

    /**
     * 设置沉浸式状态栏UI。
     */
    private fun setupFullscreenShow() {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // This assignment replaces all visibility flags, including the light status bar bit, which
        // setLightStatusBar then keeps or clears from the night mode.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT
        setLightStatusBar(window)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Runs for every key, touch or trackball event; nothing happens when the main navigation
        // fragment is not primary.
        getMainNavigationFragment()?.refreshIdleTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreenShow()
        isLogout = intent.getBooleanExtra(PARAM_IS_LOGOUT, false)
        binding = ActivityMainStudyModeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast throws if the nav_host_fragment view does not hold a NavHostFragment.
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        navController.addOnDestinationChangedListener { _, destination, _ ->
            currentDestinationId = destination.id
        }
        val navGraph = navController.navInflater.inflate(R.navigation.nav_graph)
        val isGuiPage = AppConfig.getInstance().isStudyModeOn()
        // Logout wins over the config: logout true with study mode on still starts at the
        // close-by-logout page; without logout, study mode on starts at the on-guide page and off
        // at the off-guide page.
        val startDestinationId = when {
            isLogout -> R.id.navigation_study_mode_close_by_logout
            isGuiPage -> R.id.navigation_study_mode_on_guide
            else -> R.id.navigation_study_mode_off_guide
        }
        navGraph.setStartDestination(startDestinationId)
        // The start destination is set before the graph is assigned, so the controller opens on
        // the page chosen above.
        navController.graph = navGraph
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        const val PARAM_IS_LOGOUT = "param_is_logout"
    }
}
