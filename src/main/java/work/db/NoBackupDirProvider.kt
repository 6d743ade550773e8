/*
 * Returns the app directory that Android excludes from automatic backups.
 */
package work.db

import android.content.Context
import java.io.File

object NoBackupDirProvider {
    fun getNoBackupDirectory(context: Context): File = context.noBackupFilesDir
}
