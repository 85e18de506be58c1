package app.settings

import app.config.Task
import sensor.TaskUsageCalculator

/**
 * A task with a data limit (kilobytes over days, counted in its app status scope) is held back
 * once its stored usage over that many days reaches the limit; a task with no limit never is.
 */
class DataUsageLimitsChecker(private val taskUsageCalculator: TaskUsageCalculator) {

    fun isDataLimitReached(task: Task): Boolean {
        val limits = task.dataUsageLimits ?: return false
        // A zero or negative limit, in kilobytes or days, counts as no limit.
        if (limits.kilobytes <= 0L || limits.days <= 0L) return false
        val usedKilobytes = taskUsageCalculator.computeUsageSeconds(
            workingDays = limits.days, appStatusMode = limits.appStatusMode, task = task
        )
        // Reaching the limit exactly counts, e.g. a 500 limit with 500 used holds the task back.
        return usedKilobytes >= limits.kilobytes
    }
}
