/*
 * Command whose handling only checks that params is a ProcessCommand, throwing if it is not.
 */
package app.jobs.scheduling

import app.command.CommandBase
import app.core.SdkServiceLocator

class NoOpCommand(
    svc: SdkServiceLocator,
) : CommandBase(svc) {
    override fun handle(params: CommandBase) {
        params as ProcessCommand
    }
}
