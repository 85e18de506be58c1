package app.execution

import app.config.ConfigRepository
import datetime.DateTimeRepository
import device.triggers.NetworkStateRepository
import repository.AppVisibilityRepository
import telephony.CellInfoMonitor

/**
 * What one run of a task knows: the cell and network state and clock its jobs read, the task's
 * name, whether the app was visible as it started, its attempt, whether it is network-intensive,
 * and the retry delays for this attempt.
 */
class TaskContext(
    val cellInfoMonitor: CellInfoMonitor,
    val retryPolicy: RetryPolicy,
    val dateTimeRepository: DateTimeRepository,
    val networkStateRepository: NetworkStateRepository,
    val taskName: String,
    val appVisible: Boolean,
    val attempt: Int,
    val networkIntensive: Boolean
) {
    var initialDelay = 0L
    var maxDelay = 0L
    var backoff = 0L
    var startTime = 0L

    /** The services a run takes from its scheduler. */
    class Services(
        val cellInfoMonitor: CellInfoMonitor,
        val retryPolicy: RetryPolicy,
        val dateTimeRepository: DateTimeRepository,
        val networkStateRepository: NetworkStateRepository,
        val configRepository: ConfigRepository,
        val appVisible: Flag,
        val attempt: Int = 0
    )

    /** Whether the app is visible now; null while the SDK has not heard. */
    class Flag(private val visibility: AppVisibilityRepository) {
        fun value(): Boolean? = if (visibility.hasBeenVisible || visibility.hasBeenHidden) visibility.isAppVisible else null
    }

    /** Delays before a retry: the first doubles with each attempt up to the longest. */
    class RetryPolicy(private val firstDelayMs: Long, private val longestDelayMs: Long) {
        fun initialDelay(attempt: Int): Long = minOf(firstDelayMs shl minOf(attempt, 20), longestDelayMs)
        fun maxDelay(attempt: Int): Long = longestDelayMs
        fun backoff(attempt: Int): Long = 2L
    }
}
