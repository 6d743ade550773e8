/*
 * Room calls onPostMigrate after the generated auto-migration, so the update runs on the new
 * schema and nonzero values stay unchanged.
 */
package work.db

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

/** Sets `last_enqueue_time` to -1 wherever it is 0. */
class ResetEnqueueTimeMigration : AutoMigrationSpec {
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        db.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }
}
