/*
 * Implements TaskDataSource on top of a ContentResolver. Each operation resolves the table's Uri
 * through sdkProviderUris, builds a selection string with the companion helpers, and passes a
 * callable object to executeTransaction. executeTransaction acquires a ContentProviderClient for
 * that Uri, runs the callable with it, releases the client and returns whatever the callable
 * produced. Results come back either as that return value (deleted or updated counts) or through a
 * list or Ref the caller handed to the callable. An Exception becomes a crashReporter report and a
 * null result, which callers map to 0, null or an unchanged list.
 */
package app.provider

import mapping.CursorMapper
import reporting.CrashReporter
import app.core.DeviceSdkInfo
import datasource.TaskDataSource
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import kotlin.jvm.internal.Ref

class ContentProviderDatabaseSource(
    val contentResolver: ContentResolver,
    val sdkProviderUris: SdkProviderUris,
    val deviceSdk: DeviceSdkInfo,
    val crashReporter: CrashReporter
) : TaskDataSource {

    override fun queryBySelection(
        taskTable: CursorMapper,
        selectionKeys: List<String>,
        selectionArgs: List<String>
    ): ArrayList<Any> {
        val queryList = arrayListOf<Any>()
        // queryList is handed to the CursorCollector as the per-row callback and returned
        // afterwards, so its contents come only from that callback; queryDistinct's own return
        // value is not used.
        queryDistinct(
            taskTable,
            "task_id",
            selectionKeys,
            selectionArgs,
            CursorCollector(taskTable, queryList as ArrayList<Any?>, 0)
        )
        return queryList
    }

    override fun getTaskNames(taskTable: CursorMapper): ArrayList<String> {
        val queryList = arrayListOf<String>()
        // With empty keys and args, createSelection returns null, so the distinct task_name query
        // runs over every row of the table.
        queryDistinct(
            taskTable,
            "task_name",
            emptyList(),
            emptyList(),
            CursorCollector(taskTable, queryList as ArrayList<Any?>, 1)
        )
        return queryList
    }

    override fun queryByColumns(
        taskTable: CursorMapper,
        columnNames: List<String>,
        columnValues: List<String>
    ): ArrayList<Any> {
        val queryList = arrayListOf<Any>()
        val tableUri = sdkProviderUris.uriFor(taskTable)
        // Placeholders follow columnNames order and pArgsList copies columnValues in the same
        // order, e.g. [status, owner] with [open, x] gives "status = ? AND owner = ?" bound to
        // open, x.
        val selection = createSelection(columnNames, columnValues)
        val pArgsList = arrayListOf<String>().apply { addAll(columnValues) }
        executeTransaction(
            contentResolver,
            tableUri,
            ItemsLoader(tableUri, selection, pArgsList.toTypedArray(), this, taskTable, queryList as ArrayList<Any?>)
        )
        return queryList
    }

    override fun deleteByColumn(taskTable: CursorMapper, columnName: String, columnValues: List<Any>): Int {
        // createSelectionStatement reads element 0, so an empty list must return here before it is
        // called.
        if (columnValues.isEmpty()) return 0
        val tableUri = sdkProviderUris.uriFor(taskTable)
        val selectionStatement = createSelectionStatement(columnName, columnValues)
        val deleted = executeTransaction(contentResolver, tableUri, DeleteByArgs(tableUri, selectionStatement, 1))
        // A null result, from an exception or from the callable itself, is reported as 0 deleted
        // rows.
        return deleted as Int? ?: 0
    }

    override fun insert(taskTable: CursorMapper, taskValues: ContentValues) {
        val tableUri = sdkProviderUris.uriFor(taskTable)
        executeTransaction(contentResolver, tableUri, ProviderInsert(tableUri, taskValues))
    }

    override fun getById(taskTable: CursorMapper, taskId: Long): Any? {
        val tableUri = sdkProviderUris.uriFor(taskTable)
        // The Ref lets SingleItemLoader store the found item; it stays null if nothing is stored
        // or the transaction throws.
        val taskModel = Ref.ObjectRef<Any?>()
        executeTransaction(contentResolver, tableUri, SingleItemLoader(tableUri, taskId, taskModel, taskTable))
        return taskModel.element
    }

    override fun updateById(taskTable: CursorMapper, taskValues: ContentValues, taskId: Long): Long {
        val tableUri = sdkProviderUris.uriFor(taskTable)
        val updated = executeTransaction(
            contentResolver,
            tableUri,
            ProviderUpdate(tableUri, taskValues, arrayOf(taskId.toString()))
        )
        // A null result becomes 0L, so callers cannot tell a failed update from one that matched
        // nothing.
        return updated as Long? ?: 0L
    }

    override fun deleteById(taskTable: CursorMapper, taskId: Long): Int {
        val tableUri = sdkProviderUris.uriFor(taskTable)
        val deleted = executeTransaction(contentResolver, tableUri, ValueSupplier(tableUri, taskId))
        return deleted as Int? ?: 0
    }

    override fun deleteByIds(taskTable: CursorMapper, taskIds: List<Any>): Int {
        if (taskIds.isEmpty()) return 0
        val tableUri = sdkProviderUris.uriFor(taskTable)
        // Numeric ids are not quoted, e.g. [3, 7] gives "id IN (3, 7)".
        val selectionStatement = createSelectionStatement("id", taskIds)
        val deleted = executeTransaction(contentResolver, tableUri, DeleteByArgs(tableUri, selectionStatement, 0))
        return deleted as Int? ?: 0
    }

    fun executeTransaction(
        contentResolver: ContentResolver,
        tableUri: Uri,
        transaction: (ContentProviderClient?) -> Any?
    ): Any? {
        var result: Any?
        try {
            // The client is null when no provider answers the Uri; the callable then receives null
            // and the release step is skipped by the safe call.
            val contentProviderClient = contentResolver.acquireContentProviderClient(tableUri)
            result = transaction(contentProviderClient)
            // From API 24 the client is closed with close(); older devices use the deprecated
            // release().
            if (deviceSdk.isAtLeastApi24) {
                contentProviderClient?.close()
            } else {
                @Suppress("DEPRECATION")
                contentProviderClient?.release()
            }
        } catch (exception: Exception) {
            // Any Exception from acquiring the client or running the callable lands here and the
            // caller sees null.
            crashReporter.reportException(exception, "Exception when executing transaction in ContentProviderDataBaseSource")
            result = null
        }
        return result
    }

    fun queryDistinct(
        taskTable: CursorMapper,
        columnName: String,
        selectionKeys: List<String>,
        selectionArgs: List<String>,
        onItemFound: (Cursor) -> Unit
    ): ArrayList<Any> {
        val queryList = arrayListOf<Any>()
        val tableUri = sdkProviderUris.uriFor(taskTable)
        // DISTINCT is placed inside the projection string, so the provider's query builder must
        // accept it as part of the column list.
        val projection = listOf("DISTINCT $columnName")
        val selection = createSelection(selectionKeys, selectionArgs)

        // selectionArgs are passed even when selection is null because one of the lists was empty.
        executeTransaction(
            contentResolver,
            tableUri,
            CursorForEach(tableUri, projection.toTypedArray(), selection, selectionArgs.toTypedArray(), onItemFound)
        )
        // queryList is never filled here; callers read results from the list behind onItemFound.
        return queryList
    }

    companion object {

        // Columns joined with AND when they differ, with OR when the same column repeats.
        @JvmStatic
        fun createSelection(keys: List<String>, values: List<String>): String? {
            // Returning null means the query or delete has no WHERE clause.
            if (keys.isEmpty() || values.isEmpty()) {
                return null
            }

            // E.g. keys [a, a] give "a = ? OR a = ?", keys [a, b] give "a = ? AND b = ?", and a
            // single key gives "a = ?".
            val multipleColumns = keys.any { it != keys.first() }

            val selection = StringBuilder()
            keys.forEachIndexed { index, it ->
                selection.append("$it = ?")
                if (index < keys.size - 1) {
                    if (multipleColumns) {
                        selection.append(" AND ")
                    } else {
                        selection.append(" OR ")
                    }
                }
            }

            return selection.toString()
        }

        // The first element decides whether all values are quoted.
        @JvmStatic
        fun createSelectionStatement(columnName: String, propertyArray: List<Any>): String {
            // Only element 0 is checked, so ["x", "o'k"] gives "col IN ('x', 'o''k')", while a
            // list starting with a number leaves every element unquoted.
            return if (propertyArray[0] is String) {
                propertyArray.joinToString(
                    prefix = "$columnName IN (",
                    transform = { quoteLiteral(it) },
                    postfix = ")"
                )
            } else {
                propertyArray.joinToString(
                    prefix = "$columnName IN (",
                    postfix = ")"
                )
            }
        }

        private fun quoteLiteral(value: Any): String {
            // Embedded single quotes are doubled, as SQL string literals require, e.g. o'k becomes
            // 'o''k'.
            return "'" + value.toString().replace("'", "''") + "'"
        }
    }

}
