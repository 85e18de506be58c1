/*
 * Represents one stored task as immutable properties: its schedule settings, execution counters
 * and timestamps, state, triggers and data usage limits.
 */
package storage.tables

import schedule.ScheduleType

/**
 * As a data class, its equality, hashing and copy cover all constructor properties; wifiSsidRegex
 * alone may be null, and the triggers, jobs and crossTaskDelayGroups are each held as a single
 * String.
 */
data class TaskTableRow(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: String,
    val interruptionTriggers: String,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val spacingDelay: Long,
    val repeatCount: Int,
    val jobs: String,
    val scheduleType: ScheduleType,
    val timeAdded: Long,
    val startingExecuteTime: Long,
    val lastSuccessfulExecuteTime: Long,
    val scheduleTime: Long,
    val currentExecuteCount: Int,
    val state: String,
    val rescheduleForTriggers: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val isScheduledInPipeline: Boolean,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String,
    val useCrossTaskDelay: Boolean,
    val dataUsageLimitsKilobytes: Long,
    val dataUsageLimitsDays: Long,
    val excludedFromSdkDataUsageLimits: Boolean,
    val dataUsageLimitsAppStatusMode: Int,
    val crossTaskDelayGroups : String,
    val priority: Int,
    val lastLocation: String,
    val wifiSsidRegex: String?,
)
