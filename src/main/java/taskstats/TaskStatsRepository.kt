/*
 * Stores each task run's data usage as a table row through a data source and the stats table's
 * cursor mapper, and reads rows back as TaskDataUsage. Every insert and query locks on the data
 * source object, so calls through this class that share one source run one at a time. Reads parse
 * the stored decimal strings into longs and map the stored generation name back to
 * NetworkGeneration.
 */
package taskstats

import app.config.Task
import datasource.TaskDataSource
import datausage2.TaskDataUsage
import mapping.CursorMapper
import network.NetworkGeneration
import storage.tables.TaskStatsTableRow

/**
 * The stored data usage of the SDK's tasks, per task name and network; the table keeps the
 * numbers as decimal strings.
 */
class TaskStatsRepository(private val dataSource: TaskDataSource, private val taskStatsTable: CursorMapper) {

    /**
     * Passes no column filter.
     */
    fun getTaskStats(): ArrayList<TaskDataUsage> = query(emptyList(), emptyList())

    /** A run's usage is stored as a row of its own. */
    fun addTaskStats(row: TaskStatsTableRow) {
        synchronized(dataSource) { dataSource.insert(taskStatsTable, taskStatsTable.toContentValues(row)) }
    }

    /**
     * Filters on task_name only; since each run is its own row, one task may yield many entries.
     */
    fun getTaskStatsByTaskName(task: Task): ArrayList<TaskDataUsage> = query(listOf("task_name"), listOf(task.name))

    private fun query(columns: List<String>, values: List<String>): ArrayList<TaskDataUsage> =
        synchronized(dataSource) {
            // Each returned row is cast to TaskStatsTableRow, so the mapper must produce that
            // type.
            dataSource.queryByColumns(taskStatsTable, columns, values)
                .mapTo(ArrayList()) { toTaskDataUsage(it as TaskStatsTableRow) }
        }

    /**
     * A generation name that matches no NetworkGeneration becomes UNKNOWN. A usage string that is
     * not a decimal number makes toLong throw NumberFormatException, which fails the whole query.
     */
    private fun toTaskDataUsage(row: TaskStatsTableRow) = TaskDataUsage(
        row.taskName,
        row.networkType,
        row.networkConnectionType,
        NetworkGeneration.values().firstOrNull { it.name == row.networkGeneration } ?: NetworkGeneration.UNKNOWN,
        row.consumptionForDay.toLong(),
        row.foregroundExecutionCount,
        row.backgroundExecutionCount,
        row.foregroundDataUsage.toLong(),
        row.backgroundDataUsage.toLong(),
        row.foregroundDownloadDataUsage.toLong(),
        row.backgroundDownloadDataUsage.toLong(),
        row.foregroundUploadDataUsage.toLong(),
        row.backgroundUploadDataUsage.toLong(),
        row.excludedFromSdkDataUsageLimits
    )
}
