/*
 * Stores scheduled tasks as rows of one table, converting between Task and TaskTableRow through
 * taskMapper and scheduledTasksTable, and keeps running tasks separately in runningTaskDatasource.
 * Table work runs under a lock on dataSource, while removing and looking up running tasks locks
 * the running tasks' values list. Tasks are keyed by name: inserting or replacing deletes the row
 * with that name and then inserts a new one. Creating the repository moves every STARTED row back
 * to WAITING_FOR_TRIGGERS. mlvisLogsPending records whether a task with a SEND_MLVIS_LOGS command
 * was last added or last removed as running.
 */
package sensor

import app.config.Task
import app.trigger.AbstractTrigger
import mapping.CursorMapper
import datasource.RunningTasksDataSource
import datasource.TaskDataSource
import repository.KeyValueRepository
import schedule.ScheduleType
import storage.tables.TaskTableRow
import app.tasks.TaskStore
import tasks.ReversibleMapper
import java.util.concurrent.atomic.AtomicBoolean

class ScheduledTaskRepository(
    val dataSource: TaskDataSource,
    val taskMapper: ReversibleMapper,
    val runningTaskDatasource: RunningTasksDataSource,
    val scheduledTasksTable: CursorMapper,
    val keyValueRepository: KeyValueRepository,
) :
    TaskRepository, TaskStore {
    /**
     * Set to true when a running task with a SEND_MLVIS_LOGS command is added, and back to false
     * when such a task is removed.
     */
    val mlvisLogsPending = AtomicBoolean(false)

    init {
        // Rows left STARTED from before this instance existed are reset before any other method
        // can use the table.
        synchronized(dataSource) { resetStartedTasks() }
    }

    override fun addRunningTask(task: Task) {
        if (hasMlvisLogsTask(task))
            mlvisLogsPending.set(true)
        runningTaskDatasource.save(task)
    }

    override fun insertTask(task: Task): Long {
        synchronized(dataSource) {
            // Deleting by name first leaves one row per name; the method returns 1 whatever the
            // insert does.
            deleteTaskByName(task)
            val taskRow = taskMapper.reverse(task) as TaskTableRow
            val taskValues = scheduledTasksTable.toContentValues(taskRow)
            dataSource.insert(scheduledTasksTable, taskValues)
            return 1
        }
    }

    override fun getAllTasks(): ArrayList<Task> {
        synchronized(dataSource) {
            // With no column filters, every row is read.
            val rows = dataSource.queryByColumns(scheduledTasksTable, emptyList(), emptyList()) as List<TaskTableRow>
            return ArrayList(rows.map { taskMapper.map(it) as Task })
        }
    }

    override fun getTasks(): List<Task> = getAllTasks()

    override fun getEventBasedTasks(): ArrayList<Task> {
        synchronized(dataSource) {
            val tasks: List<TaskTableRow> =
                dataSource.queryByColumns(
                    scheduledTasksTable,
                    listOf("schedule_type"),
                    listOf("EVENT_BASED")
                ) as List<TaskTableRow>
            return tasks
                .map { taskMapper.map(it) as Task } as ArrayList<Task>
        }
    }

    override fun getTaskPriority(task: Task): Int {
        synchronized(dataSource) {
            // Returns the row's currentExecuteCount, or -1 when no row has the task's id.
            val row = dataSource.getById(scheduledTasksTable, task.id) as TaskTableRow?
            return row?.currentExecuteCount ?: -1
        }
    }

    override fun getTaskByName(task: Task): Task? {
        synchronized(dataSource) {
            val rows =
                dataSource.queryByColumns(scheduledTasksTable, listOf("name"), listOf(task.name))
            // When several rows share the name, only the first one is mapped.
            return if (rows.isEmpty()) null else taskMapper.map(rows.first()) as Task
        }
    }

    override fun getNonEventBasedTasks(): ArrayList<Task> {
        synchronized(dataSource) {
            val rows: List<TaskTableRow> = dataSource.queryByColumns(scheduledTasksTable, emptyList(), emptyList()) as List<TaskTableRow>
            val allTasks = rows.map { taskMapper.map(it) as Task }
            // Event-based tasks are filtered out here in memory after mapping, whereas
            // getEventBasedTasks filters on the schedule_type column inside the query.
            return allTasks.filter { it.schedule.scheduleType != ScheduleType.EVENT_BASED } as ArrayList<Task>
        }
    }

    override fun countTasksWithTrigger(tasks: List<Task>, trigger: AbstractTrigger): Int {
        synchronized(dataSource) {
            var sizeCopy = 0
            for (task in tasks) {
                // Each task counts once for each list that holds the trigger, so a task with the
                // trigger among both its execute and interruption triggers adds 2.
                if (task.executeTriggers.contains(trigger)) { sizeCopy++ }
                if (task.interruptionTriggers.contains(trigger)) { sizeCopy++ }
            }
            return sizeCopy
        }
    }

    override fun existsTaskWithName(taskToCheck: Task): Boolean {
        synchronized(dataSource) {
            val tasks = dataSource.queryByColumns(scheduledTasksTable, emptyList(), emptyList()) as List<TaskTableRow>
            // Compares names in memory across all rows, rather than querying by name as
            // getTaskByName does.
            return tasks.any { it.name == taskToCheck.name }
        }
    }

    override fun removeRunningTask(task: Task): Boolean {
        if (hasMlvisLogsTask(task))
            mlvisLogsPending.set(false)
        synchronized(runningTaskDatasource.values) {
            // Removes every running entry with the task's id and reports whether any entry was
            // removed.
            return runningTaskDatasource.values.removeAll { it.id == task.id }
        }
    }

    /** Whether a task of this id is running now. */
    fun containsTask(task: Task): Boolean =
        synchronized(runningTaskDatasource.values) { runningTaskDatasource.values.any { it.id == task.id } }

    override fun deleteTaskByName(task: Task): Int {
        synchronized(dataSource) {
            return dataSource.deleteByColumn(scheduledTasksTable, "name", listOf(task.name))
        }
    }

    override fun resetStartedTasks() {
        // Takes no lock itself; the init block wraps the call in the dataSource lock.
        val startedTasks: ArrayList<TaskTableRow> =
            dataSource.queryByColumns(scheduledTasksTable, listOf("state"), listOf("STARTED")) as ArrayList<TaskTableRow>
        for (task in startedTasks) {
            val waitingForTriggers = task.copy(state = "WAITING_FOR_TRIGGERS")
            val values = scheduledTasksTable.toContentValues(waitingForTriggers)
            dataSource.updateById(scheduledTasksTable, values, task.id)
        }
    }

    override fun updateTaskIfExists(task: Task, isManual: Boolean): Task {
        synchronized(dataSource) {
            val existingTask = getTaskByName(task)
            if (existingTask != null) {
                // Only the manual-execution flag on the incoming task is changed before it
                // overwrites the stored row.
                val updatedTask = task.copy(schedule = task.schedule.copy(isManualExecution = isManual))
                val taskRow = taskMapper.reverse(updatedTask) as TaskTableRow
                val values = scheduledTasksTable.toContentValues(taskRow)

                // The row id comes from existingTask, the stored row with the same name.
                dataSource.updateById(scheduledTasksTable, values, existingTask.id)
                return updatedTask
            }
            // When no stored task has that name, nothing is written and the task is returned
            // unchanged.
            return task
        }
    }

    /**
     * The stored task of this name takes the task's state and run times, and keeps what the config
     * in force set (endpoint, triggers, jobs, delays): a run's copy taken before a config changed
     * or removed its task writes no old copy back.
     */
    override fun replaceTask(task: Task): Long {
        synchronized(dataSource) {
            // Returns 0 and writes nothing when no task with this name is stored.
            val stored = getTaskByName(task) ?: return 0
            deleteTaskByName(task)
            val times = task.schedule
            // The timing fields come from the incoming task, and every other schedule field comes
            // from the stored one.
            val schedule = stored.schedule.copy(
                scheduleTimeMillis = times.scheduleTimeMillis, lastRunTimeMs = times.lastRunTimeMs,
                nextRunTimeMs = times.nextRunTimeMs, executionCount = times.executionCount
            )
            val taskRow = taskMapper.reverse(stored.copy(state = task.state, schedule = schedule)) as TaskTableRow
            val values = scheduledTasksTable.toContentValues(taskRow)
            dataSource.insert(scheduledTasksTable, values)
            return 1
        }
    }

    companion object {
        /**
         * Matches on command name, so a single SEND_MLVIS_LOGS command among a task's commands is
         * enough.
         */
        fun hasMlvisLogsTask(task: Task): Boolean =
            task.commands.any { it.name == "SEND_MLVIS_LOGS" }
    }
}
