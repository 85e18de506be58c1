package app.command

import android.os.Bundle
import app.core.SdkServiceLocator

/**
 * Either the parameters a command was started with (its extras), or the handler told when a
 * command run with such parameters has finished (made with the service locator).
 */
abstract class CommandBase {
    /**
     * Exactly one of extras and serviceLocator is set, depending on the constructor. The other is
     * null.
     */
    val extras: Bundle?
    val serviceLocator: SdkServiceLocator?

    constructor(extras: Bundle?) {
        this.extras = extras
        this.serviceLocator = null
    }

    constructor(serviceLocator: SdkServiceLocator) {
        this.extras = null
        this.serviceLocator = serviceLocator
    }

    /** Called with the finished command's parameters. */
    open fun handle(params: CommandBase) {}
}
