package work.db

import android.content.Context
import migration.SchemaMigration
import sqlite.SqlDatabase
import utils.LegacyPreferenceImporter
import utils.LegacySettingsImporter

class PreferenceMigration(private val context: Context) : SchemaMigration(9, 10) {
    override fun migrate(db: SqlDatabase) {
        // The table must exist before either importer writes into it.
        db.execSql(
            "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))"
        )
        // Both importers write into the open database during this schema step.
        LegacyPreferenceImporter.importInto(context, db)
        LegacySettingsImporter.importInto(context, db)
    }
}
