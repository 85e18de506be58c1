package app.command

import app.config.SdkConfig
import app.config.Task

/**
 * One job of a task, known by the name of its job type; a task's jobs are stored as the list of
 * these names. Before a run the task hands each job itself and the config it runs with.
 */
abstract class TaskCommand(open val name: String) {

    var task: Task? = null

    var config: SdkConfig? = null

    /**
     * value() and jobType() both return name by default. A subclass may override only jobType.
     */
    fun value(): String = name

    open fun jobType(): String = name

    /** Runs the job for the task; a job type with no measurement of its own does nothing. */
    open fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {}
}
