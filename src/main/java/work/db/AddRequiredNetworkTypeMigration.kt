package work.db

import migration.SchemaMigration
import sqlite.SqlDatabase

/**
 * Replaces NULL `required_network_type` and `content_uri_triggers` values in the WorkSpec table
 * with defaults.
 */
object AddRequiredNetworkTypeMigration : SchemaMigration(12, 13) {
    override fun migrate(db: SqlDatabase) {
        // Only NULL rows change; existing network types are kept.
        db.execSql("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")
        // x'' writes a zero-length blob, not NULL.
        db.execSql("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
