package com.raltatia.sdk.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.command.SetAppVisibilityCommand
import app.core.SdkServiceLocator

/**
 * Follows the whole app's lifecycle: the app counts as visible from its first started activity
 * until its last one stops.
 */
class ApplicationLifecycleListener(private val serviceLocator: SdkServiceLocator) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // A new command is made for each event and run on the thread that delivers it. No state is
        // kept here between start and stop.
        SetAppVisibilityCommand(serviceLocator, true).run()
    }

    override fun onStop(owner: LifecycleOwner) {
        SetAppVisibilityCommand(serviceLocator, false).run()
    }
}
