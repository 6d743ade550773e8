package com.torrator.qingyan.core.study.mode

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

/**
 * Base of the study-mode screens hosted by StudyModeMainActivity's navigation graph. While a screen
 * is shown, an idle timer runs; each user interaction restarts it ([refreshIdleTimer]) and when it
 * runs out the screen is [refresh]ed.
 */
open class MainNavigationFragment : Fragment() {

    private val idleHandler = Handler(Looper.getMainLooper())
    private val idleRunnable = Runnable { refresh() }

    /** Hook: the screen adjusts the status bar to itself; run on resume and on configuration changes. */
    open fun updateStatusBar() {
    }

    /** Hook: run when the user has been idle for [IDLE_TIMEOUT_MS]. */
    open fun refresh() {
    }

    fun refreshIdleTimer() {
        idleHandler.removeCallbacks(idleRunnable)
        if (isResumed) {
            idleHandler.postDelayed(idleRunnable, IDLE_TIMEOUT_MS)
        }
    }

    override fun onResume() {
        super.onResume()
        updateStatusBar()
        refreshIdleTimer()
    }

    override fun onPause() {
        super.onPause()
        idleHandler.removeCallbacks(idleRunnable)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateStatusBar()
    }

    companion object {
        const val IDLE_TIMEOUT_MS = 60_000L
    }
}
