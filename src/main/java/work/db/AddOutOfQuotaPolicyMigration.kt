package work.db

import migration.SchemaMigration
import sqlite.SqlDatabase

/** Adds `out_of_quota_policy` to WorkSpec, defaulting to 0. */
object AddOutOfQuotaPolicyMigration : SchemaMigration(11, 12) {
    override fun migrate(db: SqlDatabase) {
        // SQLite needs the non-null DEFAULT here, so existing rows get 0.
        db.execSql("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }
}
