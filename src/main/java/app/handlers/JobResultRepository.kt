package app.handlers

import datasource.TaskDataSource
import mapping.CursorMapper

/** The job results stored until they are sent, looked up by the task that made them. */
class JobResultRepository(private val dataSource: TaskDataSource, private val jobResultsTable: CursorMapper) {

    fun hasResult(taskId: Long, taskName: String): Boolean = synchronized(dataSource) {
        dataSource.queryByColumns(jobResultsTable, listOf("task_id", "task_name"), listOf(taskId.toString(), taskName))
            .isNotEmpty()
    }
}
