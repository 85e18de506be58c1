/*
 * Holds one broadcast receiver record as an id paired with a name.
 */
package storage.tables

data class BroadcastReceiverTableRow(
    val id: Long,
    val name: String
)
