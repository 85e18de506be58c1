/*
 * Declares the task store that scheduling edits: when the config changes, the config updater,
 * under the scheduler's lock, reads every stored task, deletes those whose names the config no
 * longer holds and updates the others.
 */
package sensor

import app.config.Task
import app.trigger.AbstractTrigger

/**
 * The SDK's scheduled tasks as stored, and the tasks running now.
 */
interface TaskRepository {
    fun addRunningTask(task: Task)
    fun insertTask(task: Task): Long
    fun getAllTasks(): ArrayList<Task>
    fun getEventBasedTasks(): ArrayList<Task>
    fun getTaskPriority(task: Task): Int
    fun getTaskByName(task: Task): Task?
    fun getNonEventBasedTasks(): ArrayList<Task>
    fun countTasksWithTrigger(tasks: List<Task>, trigger: AbstractTrigger): Int
    fun existsTaskWithName(taskToCheck: Task): Boolean
    fun removeRunningTask(task: Task): Boolean
    fun deleteTaskByName(task: Task): Int
    fun resetStartedTasks()
    /**
     * The config updater passes a copy holding the stored task's id and state, with isManual taken
     * from the schedule's manual-execution flag.
     */
    fun updateTaskIfExists(task: Task, isManual: Boolean): Task
    fun replaceTask(task: Task): Long
}
