package work.db

import migration.SchemaMigration
import sqlite.SqlDatabase

/**
 * Adds `trigger_content_update_delay` and `trigger_max_content_delay` to the WorkSpec table.
 *
 * Both default to -1.
 */
object AddContentUpdateDelayMigration : SchemaMigration(4, 5) {
    override fun migrate(db: SqlDatabase) {
        // SQLite adds one column per ALTER TABLE, hence two statements. Existing rows get -1.
        db.execSql("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1")
        db.execSql("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1")
    }
}
