package work.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds `trigger_content_update_delay` and `trigger_max_content_delay` to the WorkSpec table.
 *
 * Both default to -1.
 */
object AddContentUpdateDelayMigration : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite adds one column per ALTER TABLE, hence two statements. Existing rows get -1.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1")
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1")
    }
}
