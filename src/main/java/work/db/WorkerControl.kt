package work.db

/** Starts the work without runtime extras. */
fun TokenLauncher.startWorkDefault(workSpecId: WorkRecord) {
    // Passes null extras to the two-argument startWork.
    startWork(workSpecId, null)
}

/** Stops the work with reason -512. */
fun TokenLauncher.stopWorkDefault(workSpecId: WorkRecord) {
    // Callers needing another reason use stopWorkWithReason.
    stopWork(workSpecId, -512)
}

/** Stops the work with the given reason. */
fun TokenLauncher.stopWorkWithReason(workSpecId: WorkRecord, reason: Int) {
    stopWork(workSpecId, reason)
}
