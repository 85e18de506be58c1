/*
 * A base Activity that owns its own LifecycleRegistry and routes key events through
 * KeyEventDispatcher. onCreate injects ReportFragment, which moves the registry through lifecycle
 * events. Saving instance state first moves the registry to CREATED.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.core.view.KeyEventDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment

abstract class LifecycleActivity : Activity(), LifecycleOwner, KeyEventDispatcher.Component {
    @JvmField
    val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Gives KeyEventDispatcher a route to Activity's default dispatch that does not re-enter the
     * dispatchKeyEvent override below.
     */
    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val win: Window = this@LifecycleActivity.window
        val decor: View = win.decorView
        // Returns early when dispatchBeforeHierarchy consumes the event, so the window's own
        // dispatch is never reached for it.
        if (KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
            return true
        }
        // Passes this activity both as the component and as the window callback, so
        // dispatchKeyEvent can fall back to superDispatchKeyEvent.
        return KeyEventDispatcher.dispatchKeyEvent(this@LifecycleActivity, decor, this@LifecycleActivity, event)
    }
    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val win: Window = this@LifecycleActivity.window
        val decor: View = win.decorView
        // Shortcut events get only the pre-hierarchy check, then go straight to Activity's default
        // handling.
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) true else super.dispatchKeyShortcutEvent(event)
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportFragment.injectIfNeededIn(this)
    }
    public override fun onSaveInstanceState(outState: Bundle) {
        val state: Lifecycle.State = Lifecycle.State.CREATED
        // Observers see the state drop to CREATED before the platform saves state.
        lifecycleRegistry.currentState = state
        super.onSaveInstanceState(outState)
    }
}
