package work.db

import migration.SchemaMigration
import sqlite.SqlDatabase

/** Adds `run_in_foreground` to WorkSpec, defaulting to 0. */
object AddRunInForegroundMigration : SchemaMigration(8, 9) {
    override fun migrate(db: SqlDatabase) {
        // SQLite needs the non-null DEFAULT here, so existing rows get 0.
        db.execSql("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
