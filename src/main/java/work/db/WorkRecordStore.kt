package work.db

import model.WorkId
import model.WorkIdFactory
import model.WorkSpec

/**
 * Every method holds lock, so each lookup or change is atomic against the others.
 */
class WorkRecordStore {
    private val lock = Any()
    private val entries = mutableMapOf<WorkId, WorkRecord>()

    fun contains(id: WorkId): Boolean {
        synchronized(lock) { return entries.containsKey(id) }
    }

    fun removeByWorkSpecId(workSpecId: String): List<WorkRecord> {
        synchronized(lock) {
            // Matches are copied first, so the map is not modified while it is being iterated.
            val removed = entries.filterKeys { it.workSpecId == workSpecId }
            removed.keys.forEach(entries::remove)
            return removed.values.toList()
        }
    }

    fun remove(id: WorkId): WorkRecord? {
        synchronized(lock) { return entries.remove(id) }
    }

    fun getOrCreate(id: WorkId): WorkRecord {
        synchronized(lock) {
            // The same record is returned for an id until it is removed.
            return entries.getOrPut(id) { WorkRecord(id) }
        }
    }

    fun getOrCreateFor(spec: WorkSpec): WorkRecord = getOrCreate(WorkIdFactory.fromSpec(spec))
}
