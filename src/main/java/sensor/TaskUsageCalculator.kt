/*
 * Sums the stored data usage of tasks over the last few calendar days, for the foreground,
 * background or combined scope, and returns the total divided by 1000. Stats come from the
 * caller's list if one is given; otherwise from the repository for one task's name, or for all
 * tasks when no task is given.
 */
package sensor

import app.config.Task
import app.filter.Scope
import datausage.SdkDataUsageLimitsMapper
import datetime.DateTimeRepository
import app.config.ConfigRepository
import datausage2.TaskDataUsage as TaskStat
import taskstats.TaskStatsRepository
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TaskUsageCalculator(
    val taskStatsRepository: TaskStatsRepository,
    val dateTimeRepository: DateTimeRepository,
    val configRepository: ConfigRepository,
    val sdkDataUsageLimitsMapper: SdkDataUsageLimitsMapper,
) {
    fun computeUsageSeconds(
        taskStats: ArrayList<TaskStat>? = null,
        workingDays: Long,
        appStatusMode: Scope,
        task: Task? = null,
        excludeBySdkDataUsageLimits: Boolean = false
    ): Long {
        val stats = taskStats ?: if (task != null) {
            taskStatsRepository.getTaskStatsByTaskName(task)
        } else {
            taskStatsRepository.getTaskStats()
        }
        val now = System.currentTimeMillis()
        val calendar = GregorianCalendar()
        calendar.time = Date(now)
        // Start of the current day
        val today = GregorianCalendar()
        today.clear()
        today.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        today.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        today.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
        // With workingDays set to 1 the window starts at today's midnight, and with 3 it starts
        // two days earlier; with 0 it starts a day after today's midnight.
        val startDayMillis = today.timeInMillis - (workingDays - 1) * 24 * 60 * 60 * 1000

        val filtered = stats
            .filter { stat ->
                if (excludeBySdkDataUsageLimits) {
                    // Stats marked excludedFromSdkDataUsageLimits drop out only when
                    // excludeBySdkDataUsageLimits is true.
                    !stat.excludedFromSdkDataUsageLimits
                } else {
                    true
                }
            }
            .filter { stat -> stat.networkConnectionType == 0 }
            .filter { stat -> stat.collectionTime >= startDayMillis }

        // The integer division truncates, so a sum of 2500 gives 2.
        return filtered.sumOf { taskStat ->
            when (appStatusMode) {
                Scope.BACKGROUND -> taskStat.backgroundDataUsage
                Scope.FOREGROUND -> taskStat.foregroundDataUsage
                Scope.ALL -> taskStat.foregroundDataUsage + taskStat.backgroundDataUsage
            }
        } / 1000
    }
}
