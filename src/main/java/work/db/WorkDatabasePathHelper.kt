package work.db

import logging.WorkLogger

val TAG: String = WorkLogger.tagWithPrefix("WrkDbPathHelper")
/**
 * SQLite creates companion files with these suffixes beside a database file.
 */
val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
