package work.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Adds an index on `period_start_time` to the Workspec table. */
object AddPeriodStartTimeIndexMigration : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS avoids an error when the index already exists. SQL ignores the surrounding
        // whitespace.
        db.execSQL(
            "\n    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n    "
        )
    }
}
