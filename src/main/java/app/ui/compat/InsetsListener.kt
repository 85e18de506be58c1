/*
 * Holds one untyped target whose real type depends on the constructor used. Each callback casts
 * the target to the type it needs, so calling a method on a listener built for a different target
 * throws ClassCastException. The crash handler hands the exception to a background worker and
 * waits for the report. The insets handler remembers the latest insets on a coordinator layout and
 * passes them to its children's behaviors.
 */
package app.ui.compat

import android.util.Log
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.settings.TypedWrapper
import coordinator.CoordinatorLayoutParams
import crashsettings.NoPermissionState
import viewcompat.CompositeListener
import viewcompat.ViewCompat
import viewcompat.WindowInsetsCompat
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeoutException

class InsetsListener : CompositeListener {

    val target: Any

    constructor(binderRegistry: TypedWrapper) {
        this.target = binderRegistry
    }

    constructor(target: Any) {
        this.target = target
    }

    /**
     * The target becomes a US-locale formatter that keeps up to four fraction digits and truncates
     * toward zero: 1.23456 formats as 1.2345, and -1.23456 as -1.2345.
     */
    constructor() {
        val symbols = DecimalFormatSymbols(Locale.US)
        val decimalFormat = DecimalFormat("#.####", symbols)
        decimalFormat.roundingMode = RoundingMode.DOWN
        this.target = decimalFormat
    }

    fun onUncaughtException(state: NoPermissionState, thread: Thread, th: Throwable) {
        val controller = this.target as CrashController
        // Locking the controller makes concurrent uncaught exceptions submit and wait for their
        // reports one at a time.
        synchronized(controller) {
            th.toString()
            thread.name
            Log.isLoggable("FirebaseCrashlytics", 3)

            val millis = System.currentTimeMillis()
            val pending = controller.worker.submit(CrashReportCallable(controller, millis, th, thread, state))

            // The wait blocks the crashing thread. A timeout or other exception is logged and
            // swallowed, so neither escapes the handler.
            try {
                TaskAwaiter.await(pending)
            } catch (e: TimeoutException) {
                io.sentry.android.core.t_2.d("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                io.sentry.android.core.t_2.d("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    override fun onApplyWindowInsets(view: View?, windowInsetsCompat: WindowInsetsCompat?): WindowInsetsCompat? {
        val c = this.target as CoordinatorLayout
        var insets = windowInsetsCompat
        // Insets equal to the last ones are ignored, so repeat dispatches cause no redraw change
        // and no new layout pass.
        if (!Objects.equals(c.mLastInsets, windowInsetsCompat)) {
            c.mLastInsets = windowInsetsCompat
            val hasTopInset = windowInsetsCompat!!.topInset() > 0
            c.mDrawStatusBarBackground = hasTopInset
            // Drawing is skipped only when there is no status bar area and no background. For
            // example, a top inset of 0 with a null background sets willNotDraw to true.
            c.setWillNotDraw(!hasTopInset && c.background == null)
            val systemBars = windowInsetsCompat.impl
            // Each behavior may return new insets, which the later children receive and which the
            // method returns at the end.
            if (!systemBars.isConsumed()) {
                val childCount = c.childCount
                var i = 0
                while (true) {
                    if (i >= childCount) {
                        break
                    }
                    val childAt = c.getChildAt(i)
                    val weakHashMap = ViewCompat.viewMap
                    if (childAt.fitsSystemWindows) {
                        val params = childAt.layoutParams as CoordinatorLayoutParams
                        val key = params.behavior
                        // A fitting child with a behavior gets the insets; the walk stops once it
                        // has consumed them.
                        if (key != null) {
                            insets = key.onApplyWindowInsets(c, childAt, insets!!)
                            if (insets.impl.isConsumed()) {
                                break
                            }
                        }
                    }
                    i++
                }
            }
            c.requestLayout()
        }
        return insets
    }
}
