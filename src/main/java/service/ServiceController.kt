package service

import android.os.Bundle
import app.command.InitialiseSdkCommand
import app.command.MaintenanceCommand
import app.core.SdkServiceLocator
import app.jobs.scheduling.Command
import execution.ExecutionType

/**
 * Picks the SDK command that a bundle's "EXECUTION_TYPE" extra asks for.
 */
class ServiceController(private val serviceLocator: SdkServiceLocator) {

    /** The command for the bundle's execution type, or null when there is none to run. */
    fun commandFor(extras: Bundle?): Command? {
        @Suppress("DEPRECATION")
        val type = extras?.getSerializable(EXECUTION_TYPE) as? ExecutionType ?: return null
        // The when must cover every ExecutionType, so a new type needs a branch here.
        return when (type) {
            ExecutionType.START_MONITORING, ExecutionType.INITIALISE_TASKS -> initialiseCommand()
            ExecutionType.RESCHEDULE_TASKS -> MaintenanceCommand(serviceLocator, MaintenanceCommand.RESCHEDULE_TASKS_COMMAND_MODE)
        }
    }

    /** Sets the SDK up with its stored key, only with consent and a key stored. */
    private fun initialiseCommand(): Command? {
        // Without consent or a stored api_key no command is made, and the job ends with nothing
        // run.
        if (!serviceLocator.privacyRepository().isConsentGiven()) return null
        val apiKey = serviceLocator.keyValueRepository().getString("api_key", null) ?: return null
        return InitialiseSdkCommand(serviceLocator, apiKey)
    }

    companion object {
        const val EXECUTION_TYPE: String = "EXECUTION_TYPE"
    }
}
