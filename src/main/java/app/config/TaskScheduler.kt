package app.config

import app.trigger.CommandBase

/**
 * Decides when the SDK's tasks run; a trigger data source attached to it reports each change of
 * its state so the tasks that use the trigger are checked again.
 */
interface TaskScheduler {
    /**
     * BackgroundTaskScheduler only queues the check on its command executor, so this call returns
     * at once.
     */
    fun onTriggerStateChanged(trigger: CommandBase)
}
