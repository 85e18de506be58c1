/*
 * Represents one stored job result, tied to its task through taskId and carrying a timestamp, task
 * name, type and data, with a hand-written hashCode and toString.
 */
package storage.tables

data class JobResultTableRow(
    val id: Long,
    val taskId: Long,
    val timeInMillis: Long,
    val taskName: String,
    val type: String,
    val data: String
) {
    // Hashing and printing list taskName and type before timeInMillis, unlike the constructor order.
    override fun hashCode(): Int {
        // All six properties feed the hash, so rows that the generated equals finds equal still
        // hash the same.
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + timeInMillis.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String =
        "JobResultTableRow(id=$id, taskId=$taskId, taskName=$taskName, type=$type, timeInMillis=$timeInMillis, data=$data)"
}
