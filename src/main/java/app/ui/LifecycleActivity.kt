package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.lifecycle.J
import androidx.lifecycle.M_2
import androidx.lifecycle.o_2
import androidx.lifecycle.u_2
import androidx.lifecycle.w_2
import io.sentry.config.a_2
import keyevents.KeyEventSuperDispatcher

abstract class LifecycleActivity : Activity(), u_2, KeyEventSuperDispatcher {
    @JvmField
    val lifecycleRegistry = w_2(this)

    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        // Final bridge to Activity's own dispatch; the override below bypasses it and reaches it
        // only through this method.
        return super.dispatchKeyEvent(event)
    }
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val win: Window = this@LifecycleActivity.window
        val decor: View = win.decorView
        // Returns early when a_2.v consumes the event, so the window's own dispatch is never
        // reached for it.
        if (a_2.v(decor, event)) {
            return true
        }
        // Passes this activity both as the context and as the KeyEventSuperDispatcher, so a_2.w
        // can fall back to superDispatchKeyEvent.
        return a_2.w(this@LifecycleActivity, decor, this@LifecycleActivity, event)
    }
    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val win: Window = this@LifecycleActivity.window
        val decor: View = win.decorView
        return if (a_2.v(decor, event)) true else super.dispatchKeyShortcutEvent(event)
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        J.r
        M_2.h(this)
    }
    public override fun onSaveInstanceState(outState: Bundle) {
        // The lifecycle is marked CREATED before the state is saved, so observers see it leave the
        // started state first.
        val state: o_2 = o_2.CREATED
        lifecycleRegistry.g(state)
        super.onSaveInstanceState(outState)
    }
}
