package work.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Replaces NULL `required_network_type` and `content_uri_triggers` values in the WorkSpec table
 * with defaults.
 */
object AddRequiredNetworkTypeMigration : Migration(12, 13) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Only NULL rows change; existing network types are kept.
        db.execSQL("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")
        // x'' writes a zero-length blob, not NULL.
        db.execSQL("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
