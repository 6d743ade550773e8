package app.scheduler

import java.util.concurrent.TimeUnit
import o5.u_2
import work.db.a0_2
import work.db.o0_2

/**
 * Hands a token to the launcher once the delay has passed, unless it is cancelled first.
 */
class DelayedLauncher @JvmOverloads constructor(
    private val scheduler: u_2,
    private val launcher: o0_2,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val pending = mutableMapOf<a0_2, Runnable>()
    private val lock = Any()

    fun schedule(token: a0_2) {
        val task = Runnable { launchToken(token) }
        synchronized(lock) {
            pending[token] = task
        }
        // The same Runnable instance is stored and scheduled, so cancel can pass that exact object
        // to scheduler.a.
        scheduler.b(delayMillis, task)
    }

    fun cancel(token: a0_2) {
        val task = synchronized(lock) {
            pending.remove(token)
        } ?: return
        scheduler.a(task)
    }

    private fun launchToken(token: a0_2) {
        launcher.d(token, 3)
    }
}
