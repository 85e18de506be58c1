/*
 * Maps scheduled_tasks rows to TaskTableRow and back: readItem reads each column by name into the
 * row's constructor, and toContentValues writes the same columns from the row's fields. Texts read
 * as null become empty strings, except wifi_ssid_regex, and flags are read as ints.
 */
package storage.tables

import android.content.ContentValues
import android.database.Cursor
import mapping.CursorMapper
import schedule.ScheduleType

/**
 * The table of scheduled tasks: one row per task name, columns named after TaskTableRow's fields.
 */
class ScheduledTasksTable : CursorMapper() {

    override val tableName = "scheduled_tasks"

    override fun readItem(cursor: Cursor): Any? {
        // Reads straight from the cursor rather than through a CursorMapper helper;
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing.
        fun int(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
        // Any nonzero stored value counts as true: 1 or 2 gives true, 0 gives false.
        fun bool(column: String) = int(column) != 0
        // The arguments are positional, so their order must match TaskTableRow's constructor;
        // wifi_ssid_regex is the one text left nullable, the other texts fall back to an empty
        // string.
        return TaskTableRow(
            readLong(cursor, "id"),
            readString(cursor, "name") ?: "",
            readString(cursor, "data_endpoint") ?: "",
            readString(cursor, "execute_triggers") ?: "",
            readString(cursor, "interruption_triggers") ?: "",
            readLong(cursor, "initial_delay"),
            readLong(cursor, "repeat_period"),
            readLong(cursor, "spacing_delay"),
            int("repeat_count"),
            readString(cursor, "jobs") ?: "",
            ScheduleType.fromName(readString(cursor, "schedule_type")),
            readLong(cursor, "time_added"),
            readLong(cursor, "starting_execute_time"),
            readLong(cursor, "last_successful_execute_time"),
            readLong(cursor, "schedule_time"),
            int("current_execute_count"),
            readString(cursor, "state") ?: "",
            bool("reschedule_for_triggers"),
            bool("manual_execution"),
            bool("consent_required"),
            bool("is_scheduled_in_pipeline"),
            bool("is_network_intensive"),
            readString(cursor, "reschedule_on_fail_from_this_task_onwards") ?: "",
            bool("use_cross_task_delay"),
            readLong(cursor, "data_usage_limits_kilobytes"),
            readLong(cursor, "data_usage_limits_days"),
            bool("excluded_from_sdk_data_usage_limits"),
            int("data_usage_limits_app_status_mode"),
            readString(cursor, "cross_task_delay_groups") ?: "",
            int("priority"),
            readString(cursor, "last_location") ?: "",
            readString(cursor, "wifi_ssid_regex")
        )
    }

    /**
     * Casts item to TaskTableRow, so an item of any other type throws ClassCastException.
     */
    override fun toContentValues(item: Any?): ContentValues {
        val row = item as TaskTableRow
        return ContentValues().apply {
            // A non-positive id is not written, leaving the id column unset on insert.
            if (row.id > 0) put("id", row.id)
            put("name", row.name)
            put("data_endpoint", row.dataEndpoint)
            put("execute_triggers", row.executeTriggers)
            put("interruption_triggers", row.interruptionTriggers)
            put("initial_delay", row.initialDelay)
            put("repeat_period", row.repeatPeriod)
            put("spacing_delay", row.spacingDelay)
            put("repeat_count", row.repeatCount)
            put("jobs", row.jobs)
            // The schedule type is stored by its enum name, the form ScheduleType.fromName reads
            // back.
            put("schedule_type", row.scheduleType.name)
            put("time_added", row.timeAdded)
            put("starting_execute_time", row.startingExecuteTime)
            put("last_successful_execute_time", row.lastSuccessfulExecuteTime)
            put("schedule_time", row.scheduleTime)
            put("current_execute_count", row.currentExecuteCount)
            put("state", row.state)
            // Booleans go in through the ContentValues Boolean overload; readItem reads these
            // columns back as ints.
            put("reschedule_for_triggers", row.rescheduleForTriggers)
            put("manual_execution", row.manualExecution)
            put("consent_required", row.consentRequired)
            put("is_scheduled_in_pipeline", row.isScheduledInPipeline)
            put("is_network_intensive", row.isNetworkIntensive)
            put("reschedule_on_fail_from_this_task_onwards", row.rescheduleOnFailFromThisTaskOnwards)
            put("use_cross_task_delay", row.useCrossTaskDelay)
            put("data_usage_limits_kilobytes", row.dataUsageLimitsKilobytes)
            put("data_usage_limits_days", row.dataUsageLimitsDays)
            put("excluded_from_sdk_data_usage_limits", row.excludedFromSdkDataUsageLimits)
            put("data_usage_limits_app_status_mode", row.dataUsageLimitsAppStatusMode)
            put("cross_task_delay_groups", row.crossTaskDelayGroups)
            put("priority", row.priority)
            put("last_location", row.lastLocation)
            // The regex is put even when null, which stores NULL in the column.
            put("wifi_ssid_regex", row.wifiSsidRegex)
        }
    }
}
