/*
 * A plain class, so equality is by instance and not by id.
 */
package work.db

import androidx.work.impl.model.WorkGenerationalId

class WorkRecord(val id: WorkGenerationalId)
