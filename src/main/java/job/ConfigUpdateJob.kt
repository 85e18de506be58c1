package job

import app.command.TaskCommand
import sdkcore.ConfigUpdater

/** A task's UPDATE_CONFIG job: fetches the SDK's config and applies it through the config updater. */
class ConfigUpdateJob(private val configUpdater: ConfigUpdater) : TaskCommand("UPDATE_CONFIG") {

    /**
     * Ignores every task argument, so each run does the same config update.
     */
    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) =
        configUpdater.update()
}
