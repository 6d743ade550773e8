/*
 * Room applies this step when it upgrades from version 8 to 9, and existing rows receive the
 * column default.
 */
package work.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Adds `run_in_foreground` to WorkSpec, defaulting to 0. */
object AddRunInForegroundMigration : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
