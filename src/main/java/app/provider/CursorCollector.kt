/*
 * Appends one value per cursor row to the shared results list, with taskType choosing the column
 * to read.
 */
package app.provider

import mapping.CursorMapper
import android.database.Cursor

class CursorCollector(private val taskId: CursorMapper, private val results: ArrayList<Any?>, private val taskType: Int) : Function1<Cursor, Unit> {
    override fun invoke(cursor: Cursor) {
        // Types 0 and 2 read task_id and always append it; type 1 and any other type read
        // task_name and append it only when it is non-null.
        when (taskType) {
            0 -> { val taskId = taskId
                val result = taskId.readLong(cursor, "task_id")
                results.add(result)
            }

            1 -> { val taskName = taskId
                taskName.readString(cursor, "task_name")?.let { results.add(it)}
            }

            2 -> { val taskId = taskId
                val result = taskId.readLong(cursor, "task_id")
                results.add(result)
            }

            else -> { val taskName = taskId
                taskName.readString(cursor, "task_name")?.let { results.add(it)}
            }
        }
    }
}
