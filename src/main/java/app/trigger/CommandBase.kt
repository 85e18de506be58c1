package app.trigger

import app.config.TaskScheduler
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of every trigger data source: it names its trigger reason and the trigger events it can
 * raise, and tells its listeners each time its state changes so they can re-check their tasks.
 */
abstract class CommandBase(@Suppress("UNUSED_PARAMETER") flags: Int) {

    abstract val trigger: TriggerReason

    abstract val triggers: List<TriggerEvent>

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified.
     */
    private val listeners = CopyOnWriteArrayList<(CommandBase) -> Unit>()

    /**
     * Volatile so a scheduler set on one thread is seen by whichever thread reports a change.
     */
    @Volatile
    private var attachedScheduler: TaskScheduler? = null

    open fun getTaskScheduler(): TaskScheduler? = attachedScheduler

    /** The scheduler, while attached, is told of each state change; null detaches it. */
    open fun setTaskScheduler(taskScheduler: TaskScheduler?) {
        attachedScheduler = taskScheduler
    }

    fun addListener(listener: (CommandBase) -> Unit) {
        // An equal listener already present is not added again.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: (CommandBase) -> Unit) {
        listeners.remove(listener)
    }

    fun onTriggerStateChanged() {
        // Listeners run first, then the scheduler, all on the caller's thread.
        listeners.forEach { it(this) }
        getTaskScheduler()?.onTriggerStateChanged(this)
    }
}
