package shared

import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.config.ConfigRepository
import app.config.ExecutionDecision
import app.config.Task

/**
 * What the SDK's tasks share: the telephony manager of each subscription, and the cross-task
 * delays of the task config, which hold back a run decided while another task is running.
 */
class SharedRepository(
    private val context: Context,
    private val configRepository: ConfigRepository,
    private val runningTasks: () -> List<Task>
) {

    /** The default subscription's telephony manager (or the device's), keyed by its subscription id. */
    fun getTelephonyManagers(): Map<Int, TelephonyManager> {
        // Without a telephony service there is nothing to key, so the caller gets an empty map
        // rather than an exception.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return emptyMap()
        val subscriptionId = SubscriptionManager.getDefaultSubscriptionId()
        // A null here falls back to the device-wide manager, so the map always has exactly one
        // entry once the service exists.
        val forSubscription: TelephonyManager? = manager.createForSubscriptionId(subscriptionId)
        return mapOf(subscriptionId to (forSubscription ?: manager))
    }

    /**
     * With cross-task delays configured, a task decided to run at once waits (EXECUTE_LATER)
     * while another task runs; without them, or with none running, the decision stands.
     */
    fun applyCrossTaskDelay(task: Task, decision: ExecutionDecision): ExecutionDecision {
        // Only run-now decisions can be held back; every other decision passes through unchanged.
        if (decision != ExecutionDecision.EXECUTE_IMMEDIATELY &&
            decision != ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
        ) return decision
        // Before any config has loaded, this reads as no delays.
        val delays = configRepository.currentConfig?.taskSchedulerConfig?.taskConfig?.crossTaskDelays.orEmpty()
        if (delays.isEmpty()) return decision
        // A task never holds itself back: only a running task with a different name turns the
        // decision into EXECUTE_LATER.
        return if (runningTasks().any { it.name != task.name }) ExecutionDecision.EXECUTE_LATER else decision
    }
}
