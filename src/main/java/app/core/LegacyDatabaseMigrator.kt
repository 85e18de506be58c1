package app.core

import android.database.sqlite.SQLiteOpenHelper
import app.common.SdkHelper
import datasource.TaskDataSource
import mapping.CursorMapper
import repository.KeyValueRepository

/**
 * Copies the scheduled tasks and key values of an earlier SDK database into the SDK's tables. The
 * migration runs only for a legacy database under another name than the SDK's own.
 */
class LegacyDatabaseMigrator(
    val legacyDatabaseHelper: SQLiteOpenHelper,
    val keyValueRepository: KeyValueRepository,
    val contents: SdkHelper,
    private val dataSource: TaskDataSource,
    private val scheduledTasksTable: CursorMapper,
    private val keyValueTable: CursorMapper
) {
    /**
     * Copies every row of the legacy scheduled tasks table. Nothing here deletes or marks the
     * legacy rows, so a later call reads them all again.
     */
    fun migrateLegacyTasks() = copy(scheduledTasksTable)

    fun migrateLegacyKeyValues() = copy(keyValueTable)

    /**
     * Queries every column and every row with no order. The cursor is closed by use even when an
     * insert throws partway.
     */
    private fun copy(table: CursorMapper) {
        legacyDatabaseHelper.readableDatabase.query(table.tableName, null, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                dataSource.insert(table, table.toContentValues(table.readItem(cursor)))
            }
        }
    }
}
