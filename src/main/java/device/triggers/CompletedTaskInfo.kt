package device.triggers

/** A task that has run all its executions, kept by id. */
data class CompletedTaskInfo(val taskId: Long, val completedAt: Long)

/** The tasks that have completed; readers and writers lock the list itself. */
class CompletedTasksRepository {
    /**
     * The list does not lock itself and does not stop duplicate task ids, so every access must
     * synchronize on completedTasks.
     */
    val completedTasks = ArrayList<CompletedTaskInfo>()
}
