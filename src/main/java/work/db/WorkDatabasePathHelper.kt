/*
 * Holds the log tag and the SQLite side-file suffixes that go with the database.
 */
package work.db

import androidx.work.Logger

val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")
val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
