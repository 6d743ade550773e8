package work.db

import migration.PostMigrationCallback
import sqlite.SqlDatabase

/** Sets `last_enqueue_time` to -1 wherever it is 0. */
class ResetEnqueueTimeMigration : PostMigrationCallback {
    override fun onPostMigrate(db: SqlDatabase) {
        // Only rows holding exactly 0 change; every other value stays.
        db.execSql("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }
}
