package storage.tables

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
}
