/*
 * Maps task_stats rows to TaskStatsTableRow and back by column name; counts and network types are
 * ints, the data usage figures are stored and read as text, and the exclusion flag is stored as a
 * number and read back as a boolean.
 */
package storage.tables

import android.content.ContentValues
import android.database.Cursor
import mapping.CursorMapper

/**
 * The table of per-task data usage, columns named after TaskStatsTableRow's fields.
 */
class TaskStatsTable : CursorMapper() {

    override val tableName = "task_stats"

    override fun readItem(cursor: Cursor): Any? {
        // Throws IllegalArgumentException through getColumnIndexOrThrow when the column is
        // missing.
        fun int(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
        // A null text reads as an empty string.
        fun str(column: String) = readString(cursor, column) ?: ""
        // The arguments are positional and must follow TaskStatsTableRow's constructor order.
        return TaskStatsTableRow(
            readLong(cursor, "id"),
            str("task_name"),
            int("network_type"),
            int("network_connection_type"),
            str("network_generation"),
            str("consumption_for_day"),
            int("foreground_execution_count"),
            int("background_execution_count"),
            str("foreground_data_usage"),
            str("background_data_usage"),
            str("foreground_download_data_usage"),
            str("background_download_data_usage"),
            str("foreground_upload_data_usage"),
            str("background_upload_data_usage"),
            int("excluded_from_sdk_data_usage_limits") != 0
        )
    }

    override fun toContentValues(item: Any?): ContentValues {
        // An item that is not a TaskStatsTableRow throws ClassCastException.
        val row = item as TaskStatsTableRow
        return ContentValues().apply {
            // A non-positive id is left out, so an insert does not set the id column.
            if (row.id > 0) put("id", row.id)
            put("task_name", row.taskName)
            put("network_type", row.networkType)
            put("network_connection_type", row.networkConnectionType)
            put("network_generation", row.networkGeneration)
            put("consumption_for_day", row.consumptionForDay)
            put("foreground_execution_count", row.foregroundExecutionCount)
            put("background_execution_count", row.backgroundExecutionCount)
            put("foreground_data_usage", row.foregroundDataUsage)
            put("background_data_usage", row.backgroundDataUsage)
            put("foreground_download_data_usage", row.foregroundDownloadDataUsage)
            put("background_download_data_usage", row.backgroundDownloadDataUsage)
            put("foreground_upload_data_usage", row.foregroundUploadDataUsage)
            put("background_upload_data_usage", row.backgroundUploadDataUsage)
            // Written through the Boolean overload; readItem treats any nonzero value as true.
            put("excluded_from_sdk_data_usage_limits", row.excludedFromSdkDataUsageLimits)
        }
    }
}
