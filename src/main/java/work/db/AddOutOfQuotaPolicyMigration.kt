/*
 * Room applies this step when it upgrades a database from version 11 to 12.
 */
package work.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Adds `out_of_quota_policy` to WorkSpec, defaulting to 0. */
object AddOutOfQuotaPolicyMigration : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The DEFAULT lets SQLite add a NOT NULL column to a table that already has rows.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }
}
