/*
 * Routes every launcher call to the two-argument overrides. Those wrap the request in a runnable
 * for processor and hand it to the executor.
 */
package work.db

import androidx.work.WorkerParameters
import taskexecutor.WorkTaskExecutor
import utils.StartWorkRunnable
import utils.StopWorkRunnable

/** [TokenLauncher] that runs start and stop requests for [Processor] on the [WorkTaskExecutor]. */
class WorkLauncher(
    private val processor: Processor,
    private val workTaskExecutor: WorkTaskExecutor,
) : TokenLauncher {
    override fun startWork(workSpecId: WorkRecord, params: WorkerParameters.RuntimeExtras?) {
        val runnable = StartWorkRunnable(processor, workSpecId, params)
        workTaskExecutor.execute(runnable)
    }

    override fun stopWork(workSpecId: WorkRecord, reason: Int) {
        workTaskExecutor.execute(StopWorkRunnable(processor, workSpecId, false, reason))
    }

    override fun stopWorkForReason(workSpecId: WorkRecord, reason: Int) {
        // Goes through stopWorkWithReason, which calls stopWork(record, reason) above.
        this.stopWorkWithReason(workSpecId, reason)
    }

    override fun startWork(workSpecId: WorkRecord) {
        // startWorkDefault calls back into startWork with null extras.
        this.startWorkDefault(workSpecId)
    }

    override fun stopWork(workSpecId: WorkRecord) {
        // stopWorkDefault calls back into stopWork with its fixed default reason.
        this.stopWorkDefault(workSpecId)
    }
}
