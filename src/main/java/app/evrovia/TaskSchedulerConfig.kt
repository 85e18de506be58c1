/*
 * Combines shared task settings, per-task configs and a telephony call-state flag.
 */
package app.evrovia

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
