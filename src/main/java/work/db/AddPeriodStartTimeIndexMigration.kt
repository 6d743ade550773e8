package work.db

import migration.SchemaMigration
import sqlite.SqlDatabase

/** Adds an index on `period_start_time` to the Workspec table. */
object AddPeriodStartTimeIndexMigration : SchemaMigration(7, 8) {
    override fun migrate(db: SqlDatabase) {
        // IF NOT EXISTS avoids an error when the index already exists. SQL ignores the surrounding
        // whitespace.
        db.execSql(
            "\n    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n    "
        )
    }
}
