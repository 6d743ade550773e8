package app.scheduler

import java.util.concurrent.TimeUnit
import androidx.work.RunnableScheduler
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher

/**
 * Hands a token to the launcher once the delay has passed, unless it is cancelled first.
 */
class DelayedLauncher @JvmOverloads constructor(
    private val scheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val pending = mutableMapOf<StartStopToken, Runnable>()
    private val lock = Any()

    fun schedule(token: StartStopToken) {
        val task = Runnable { launchToken(token) }
        synchronized(lock) {
            pending[token] = task
        }
        // The same Runnable instance is stored and scheduled, so cancel can pass that exact object
        // to scheduler.cancel.
        scheduler.scheduleWithDelay(delayMillis, task)
    }

    fun cancel(token: StartStopToken) {
        val task = synchronized(lock) {
            pending.remove(token)
        } ?: return
        scheduler.cancel(task)
    }

    private fun launchToken(token: StartStopToken) {
        launcher.stopWorkWithReason(token, WorkInfo.STOP_REASON_TIMEOUT)
    }
}
