package repository

import datasource.TaskDataSource
import mapping.CursorMapper
import storage.tables.KeyValueTableRow

/**
 * String values by key in the SDK's key-value table; the key is the row's id. Every access locks
 * the data source.
 */
class KeyValueRepository(val dataSource: TaskDataSource, val keyValueTable: CursorMapper) {

    private fun findRecord(key: String): KeyValueTableRow? = synchronized(dataSource) {
        dataSource.queryByColumns(keyValueTable, listOf("id"), listOf(key)).firstOrNull() as KeyValueTableRow?
    }

    fun getString(key: String, def: String?): String? = synchronized(dataSource) { findRecord(key)?.value ?: def }

    /** Only "true" in any letter case reads as true; a missing key gives false. */
    fun getBoolean(key: String): Boolean = synchronized(dataSource) { findRecord(key)?.value.toBoolean() }

    fun putString(key: String, value: String) {
        synchronized(dataSource) {
            dataSource.deleteByColumn(keyValueTable, "id", listOf(key))
            dataSource.insert(keyValueTable, keyValueTable.toContentValues(KeyValueTableRow(key, value)))
        }
    }

    fun putLong(value: Long, key: String) = putString(key, value.toString())

    fun deleteKey(key: String) {
        synchronized(dataSource) { dataSource.deleteByColumn(keyValueTable, "id", listOf(key)) }
    }
}
