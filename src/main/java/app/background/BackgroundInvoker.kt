/*
 * Runs one of two deferred calls chosen by taskType, casting the three stored values to the types
 * that call needs: type 0 passes them to Logger.resolve, and any other type passes the
 * QueryRequest and CancellationSignal to the c.C call on the first value.
 */
package app.background

import android.os.CancellationSignal
import logging.Logger
import components.ComponentType
import io.sentry.android.sqlite.d_2
import kotlin.jvm.functions.Function0
import sqlite.QueryRequest

class BackgroundInvoker(private val taskInfo: Any, private val provider: Any, private val taskId: Any, private val taskType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // If a stored value has the wrong type, its cast throws ClassCastException before any call
        // is made.
        return when (taskType) {
            0 -> {
                val componentName = taskInfo as Class<*>
                val triggerContentInfo = provider as ComponentType
                val handler = taskId as Function0<*>
                Logger.resolve(componentName, triggerContentInfo, handler)
            }

            else -> {
                val db = taskInfo as d_2
                val selectionArgs = provider as QueryRequest
                val executor = taskId as CancellationSignal
                db.c.C(selectionArgs, executor)
            }
        }

    }
}
