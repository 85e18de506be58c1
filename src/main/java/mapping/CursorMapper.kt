package mapping

import android.content.ContentValues
import android.database.Cursor

/**
 * Reads rows of one SDK table from a cursor: whole items through readItem, single columns by name.
 */
abstract class CursorMapper {

    /** The table's name, which is also its path under the SDK provider. */
    abstract val tableName: String

    /** Builds the table's item from the cursor's current row. */
    abstract fun readItem(cursor: Cursor): Any?

    /** The table's columns for the given item, as written to the provider. */
    abstract fun toContentValues(item: Any?): ContentValues

    /**
     * Throws IllegalArgumentException when the cursor has no such column.
     */
    fun readLong(cursor: Cursor, column: String): Long =
        cursor.getLong(cursor.getColumnIndexOrThrow(column))

    /** Null when the column holds no value. */
    fun readString(cursor: Cursor, column: String): String? {
        val index = cursor.getColumnIndexOrThrow(column)
        // Checked first, because what getString returns for a null column is left to the cursor.
        return if (cursor.isNull(index)) null else cursor.getString(index)
    }
}
