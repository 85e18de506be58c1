/*
 * Every lateinit field must be assigned before getTasks runs, since reading an unset one throws.
 * The list mixes whatever types the three mappers return, hence List<Any?>.
 */
package repository

import datasource.RunningTasksDataSource
import datasource.TaskDataSource
import mapping.CursorMapper
import tasks.Mapper

/**
 * The SDK's tasks as the task list shows them: running tasks, then stored scheduled tasks, then
 * stored job results.
 */
class ActiveTasksRepository {
    lateinit var dataSource: TaskDataSource
    lateinit var taskMapper: Mapper
    lateinit var taskTableRawMapper: Mapper
    lateinit var jobResultMapper: Mapper
    lateinit var runningTasksDataSource: RunningTasksDataSource
    lateinit var scheduledTasksTable: CursorMapper
    lateinit var jobResultsTable: CursorMapper

    fun getTasks(): List<Any?> {
        val tasks = ArrayList<Any?>()
        // Holding the values collection's lock while mapping keeps other threads that lock it from
        // changing it mid-copy.
        synchronized(runningTasksDataSource.values) {
            runningTasksDataSource.values.mapTo(tasks) { taskMapper.map(it) }
        }
        // Empty column and value lists put no condition on the query, so every row is read.
        dataSource.queryByColumns(scheduledTasksTable, emptyList(), emptyList()).mapTo(tasks) { taskTableRawMapper.map(it) }
        dataSource.queryByColumns(jobResultsTable, emptyList(), emptyList()).mapTo(tasks) { jobResultMapper.map(it) }
        return tasks
    }
}
