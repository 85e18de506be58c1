package app.trigger

import app.config.Task
import app.trigger.type.TriggerEvent

/**
 * A trigger that holds while its data source's current state includes its event; two triggers of
 * the same event are the same trigger.
 */
class StateTrigger(
    val event: TriggerEvent,
    triggerDataSource: CommandBase,
    private val currentEvents: () -> Set<TriggerEvent>
) : AbstractTrigger(triggerDataSource) {

    /**
     * The task is ignored. currentEvents is read on every call, so the answer follows the data
     * source's current state.
     */
    override fun accepts(task: Task?): Boolean = event in currentEvents()

    override fun getTrigger(): TriggerEvent = event

    /**
     * The data source and the supplier take no part in equality, which keeps it consistent with
     * hashCode below.
     */
    override fun equals(other: Any?): Boolean = other is StateTrigger && other.event == event

    override fun hashCode(): Int = event.hashCode()
}
