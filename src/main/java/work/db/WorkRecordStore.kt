/*
 * Keeps one WorkRecord per generational id behind a single lock, so repeated lookups share an
 * instance until it is removed.
 */
package work.db

import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.generationalId

class WorkRecordStore {
    private val lock = Any()
    private val entries = mutableMapOf<WorkGenerationalId, WorkRecord>()

    fun contains(id: WorkGenerationalId): Boolean {
        synchronized(lock) { return entries.containsKey(id) }
    }

    fun removeByWorkSpecId(workSpecId: String): List<WorkRecord> {
        synchronized(lock) {
            // Matches on the spec id across all generations. For example, (A, gen 0) and (A, gen
            // 1) are both removed for A, and an unknown id returns an empty list.
            val removed = entries.filterKeys { it.workSpecId == workSpecId }
            removed.keys.forEach(entries::remove)
            return removed.values.toList()
        }
    }

    fun remove(id: WorkGenerationalId): WorkRecord? {
        synchronized(lock) { return entries.remove(id) }
    }

    fun getOrCreate(id: WorkGenerationalId): WorkRecord {
        synchronized(lock) {
            return entries.getOrPut(id) { WorkRecord(id) }
        }
    }

    fun getOrCreateFor(spec: WorkSpec): WorkRecord = getOrCreate(spec.generationalId())
}
