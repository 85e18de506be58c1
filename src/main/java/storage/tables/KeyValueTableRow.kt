/*
 * Holds a single key-value pair, with both sides stored as strings.
 */
package storage.tables

data class KeyValueTableRow(
    val key: String,
    val value: String
)
