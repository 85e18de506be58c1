package tasks

import org.json.JSONObject

/**
 * Base of the task-result JSON mappers: serialize writes the common task fields, which
 * parseCommonResultInfo reads back; subclasses add their own keys and convert both ways.
 */
abstract class LocationPermissionAction {

    /**
     * These six keys are what parseCommonResultInfo reads back, so renaming one here breaks
     * reading results already stored.
     */
    open fun serialize(input: TaskResult): JSONObject = JSONObject().apply {
        put("TASK_ID", input.taskId)
        put("TASK_NAME", input.taskName)
        put("TASK_TYPE", input.taskType)
        put("START_TIME", input.startTime)
        put("END_TIME", input.endTime)
        put("DURATION_MILLIS", input.durationMillis)
    }

    /** JSON to result. */
    abstract fun decode(input: Any): Any

    /** Result to JSON. */
    abstract fun encode(input: Any): Any
}
