package storage.tables

import android.content.ContentValues
import android.database.Cursor
import mapping.CursorMapper

/**
 * The SDK's key-value table: the key is kept in the id column.
 */
class KeyValueTable : CursorMapper() {

    override val tableName = "key_values"

    /**
     * A null key or value reads back as an empty string.
     */
    override fun readItem(cursor: Cursor): Any? =
        KeyValueTableRow(readString(cursor, "id") ?: "", readString(cursor, "value") ?: "")

    override fun toContentValues(item: Any?): ContentValues {
        val row = item as KeyValueTableRow
        return ContentValues().apply {
            // The key goes in the id column, which readItem reads back as the key.
            put("id", row.key)
            put("value", row.value)
        }
    }
}
