package app.trigger

import app.config.Task
import app.trigger.type.TriggerEvent

/**
 * Basic abstract trigger backed by a trigger data source. Concrete subclasses decide
 * whether they apply to a given task and create the matching trigger event.
 */
abstract class AbstractTrigger(triggerDataSource: CommandBase) {
    /**
     * Fixed at construction; subclasses read the source through this property and it cannot be
     * reassigned.
     */
    val dataSource: CommandBase

    init {
        // Copies the constructor argument so the source is exposed as a read-only property.
        dataSource = triggerDataSource
    }

    /**
     * A simple predicate to determine whether this trigger applies to a given task or not.
     */
    abstract fun accepts(task: Task?): Boolean

    /**
     * Create the trigger event of this trigger
     */
    abstract fun getTrigger(): TriggerEvent?
}
