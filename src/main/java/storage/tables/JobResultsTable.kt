/*
 * Maps job_results rows to JobResultTableRow by column name and back; null text columns read as
 * empty strings.
 */
package storage.tables

import android.content.ContentValues
import android.database.Cursor
import mapping.CursorMapper

/**
 * The table of job results waiting to be sent, columns named after JobResultTableRow's fields.
 */
class JobResultsTable : CursorMapper() {

    override val tableName = "job_results"

    override fun readItem(cursor: Cursor): Any? = JobResultTableRow(
        readLong(cursor, "id"),
        readLong(cursor, "task_id"),
        readLong(cursor, "time_in_millis"),
        readString(cursor, "task_name") ?: "",
        readString(cursor, "type") ?: "",
        readString(cursor, "data") ?: ""
    )

    override fun toContentValues(item: Any?): ContentValues {
        val row = item as JobResultTableRow
        return ContentValues().apply {
            // A non-positive id is left out of the values, so an insert leaves the id column
            // unset; a positive id is written.
            if (row.id > 0) put("id", row.id)
            put("task_id", row.taskId)
            put("time_in_millis", row.timeInMillis)
            put("task_name", row.taskName)
            put("type", row.type)
            put("data", row.data)
        }
    }
}
