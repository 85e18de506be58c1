package datasource

import android.content.ContentValues
import mapping.CursorMapper

/**
 * Reads and writes the rows of the SDK's tables; each table is named by the mapper that reads its
 * rows.
 */
interface TaskDataSource {
    /**
     * Rows come back untyped, built by the table's CursorMapper, and callers cast them to that
     * mapper's row type.
     */
    fun queryBySelection(taskTable: CursorMapper, selectionKeys: List<String>, selectionArgs: List<String>): ArrayList<Any>

    fun getTaskNames(taskTable: CursorMapper): ArrayList<String>

    fun queryByColumns(taskTable: CursorMapper, columnNames: List<String>, columnValues: List<String>): ArrayList<Any>

    fun deleteByColumn(taskTable: CursorMapper, columnName: String, columnValues: List<Any>): Int

    fun insert(taskTable: CursorMapper, taskValues: ContentValues)

    /**
     * Nullable: callers must handle the case where no row has taskId.
     */
    fun getById(taskTable: CursorMapper, taskId: Long): Any?

    fun updateById(taskTable: CursorMapper, taskValues: ContentValues, taskId: Long): Long

    fun deleteById(taskTable: CursorMapper, taskId: Long): Int

    fun deleteByIds(taskTable: CursorMapper, taskIds: List<Any>): Int
}
