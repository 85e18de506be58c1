package app.handlers

import datasource.TaskDataSource
import mapping.CursorMapper
import storage.tables.JobResultTableRow

/** The job results stored until they are sent, looked up by the task that made them. */
class JobResultRepository(private val dataSource: TaskDataSource, private val jobResultsTable: CursorMapper) {

    /**
     * Each method locks on dataSource, so a query and a write on another thread do not interleave.
     * Calling hasResult and then addResult is still two separate steps.
     */
    fun hasResult(taskId: Long, taskName: String): Boolean = synchronized(dataSource) {
        // The id is matched as text, so it goes in through toString().
        dataSource.queryByColumns(jobResultsTable, listOf("task_id", "task_name"), listOf(taskId.toString(), taskName))
            .isNotEmpty()
    }

    fun addResult(row: JobResultTableRow) = synchronized(dataSource) {
        dataSource.insert(jobResultsTable, jobResultsTable.toContentValues(row))
    }

    /** The results a task has stored and not yet sent. */
    @Suppress("UNCHECKED_CAST")
    fun results(taskName: String): List<JobResultTableRow> = synchronized(dataSource) {
        dataSource.queryByColumns(jobResultsTable, listOf("task_name"), listOf(taskName)) as List<JobResultTableRow>
    }

    /**
     * Deletes by the rows' ids, so the rows must carry their stored id, as rows from results() do.
     */
    fun deleteResults(rows: List<JobResultTableRow>): Int = synchronized(dataSource) {
        dataSource.deleteByIds(jobResultsTable, rows.map { it.id })
    }
}
