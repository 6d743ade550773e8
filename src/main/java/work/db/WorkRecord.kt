package work.db

import model.WorkId

/**
 * Plain class, so two records with equal ids are still unequal objects.
 */
class WorkRecord(val id: WorkId)
