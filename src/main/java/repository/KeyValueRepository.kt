package repository

import datasource.TaskDataSource
import mapping.CursorMapper
import storage.tables.KeyValueTableRow

/**
 * String values by key in the SDK's key-value table; the key is the row's id. Every access locks
 * the data source. Moved out of the merged io.sentry.internal.debugmeta.c_2 (its variant 16).
 */
class KeyValueRepository(val dataSource: TaskDataSource, val keyValueTable: CursorMapper) {

    /**
     * Matches the "id" column against key and returns the first row, or null.
     */
    fun findRecord(key: String): KeyValueTableRow? {
        // Returning inside synchronized still releases the monitor on every exit.
        synchronized(dataSource) {
            return dataSource
                .queryByColumns(keyValueTable, arrayListOf("id"), arrayListOf(key))
                .firstOrNull() as KeyValueTableRow?
        }
    }

    /**
     * Locks the same TaskDataSource as findRecord, which re-enters the monitor it already holds.
     */
    fun getString(key: String, def: String?): String? {
        synchronized(dataSource) {
            val rec: KeyValueTableRow? = findRecord(key)
            if (rec != null) {
                return rec.value
            }
        }
        // def is returned only when no row exists; a stored row always wins over it.
        return def
    }

    /**
     * A stored value that is not a decimal long throws NumberFormatException here instead of
     * returning def.
     */
    fun getLong(key: String, def: Long?): Long? {
        synchronized(dataSource) {
            val rec: KeyValueTableRow? = findRecord(key)
            if (rec != null) {
                return java.lang.Long.parseLong(rec.value)
            }
        }
        return def
    }

    /**
     * Only "true" in any letter case reads as true, and a missing key also gives false.
     */
    fun getBoolean(key: String): Boolean {
        synchronized(dataSource) {
            val rec: KeyValueTableRow? = findRecord(key)
            if (rec != null) {
                return java.lang.Boolean.parseBoolean(rec.value)
            }
        }
        return false
    }

    /**
     * The provider's insert replaces a row with the same id, so this also updates a key.
     */
    fun putString(key: String, value: String) {
        synchronized(dataSource) {
            val values = keyValueTable.toContentValues(KeyValueTableRow(key, value))
            dataSource.insert(keyValueTable, values)
        }
    }

    /**
     * Stored as a decimal string, the form getLong parses back.
     */
    fun putLong(value: Long, key: String) {
        synchronized(dataSource) {
            // The nested lock on the same monitor is reentrant, so putString's own lock cannot
            // deadlock here.
            putString(key, value.toString())
        }
    }

    /**
     * The inner lock re-enters the same monitor.
     */
    fun deleteKey(key: String) {
        synchronized(dataSource) {
            synchronized(dataSource) {
                dataSource.deleteByColumn(
                    keyValueTable,
                    "id",
                    listOf(key)
                )
            }
        }
    }
}
