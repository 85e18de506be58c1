/*
 * Builds one of several values on demand, with the integer kind choosing the branch and the single
 * captured value supplying its input. Each branch casts captured to the type that branch expects.
 * So a caller must pair each kind with the matching type, or the cast fails with
 * ClassCastException. The branches cover DataStore file checks, a video encoder format with its
 * bitrate fitted to the codec, SDK start-up with a task broadcast, executor selection, cell
 * listener registration and database helper creation.
 */
package app.lambdas

import android.content.Context
import android.media.MediaFormat
import android.os.Bundle
import androidx.lifecycle.M_2
import androidx.lifecycle.X_2
import app.coveragemap.FileSupplier
import app.executor.ConsentBroadcaster
import app.filter.SdkEntryPoint
import app.filter.SdkInitialiser
import app.core.SdkServiceLocator
import app.jobs.scheduling.TaskType
import app.evrovia.ConfigHolder
import app.replay.CrashContext
import app.module.ModuleContext
import app.datastore.DataStoreHolder
import com.raltatia.sdk.data.telephony.TelephonyPhoneStateListener
import app.telephony.CellListenerRegistry
import app.telephony.PhoneListenerWrapper
import io.sentry.SentryLevel
import io.sentry.w_2
import app.provider.DataProvider
import app.tracking.TrackerHolder
import app.database.DatabaseConfig
import app.database.DatabaseHelper
import app.database.DatabaseParams
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * captured stays untyped until invoke runs, so one class serves every kind; kinds 0 to 11 have
 * their own branches and any other value, such as 12 or -1, falls to the database branch.
 */
class DispatchLambda(val captured: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        10 -> {
            // Returns the captured holder itself, with the cast as its only check.
            val holder = captured as TrackerHolder
            holder
        }
        8 -> {
            val adapter = captured as io.sentry.android.sqlite.c_2
            adapter.c.count
        }
        0 -> {
            // Returns a text that embeds the context's string form, not the context.
            val context = captured as ModuleContext
            "| >> parameters $context "
        }
        11 -> run {
            val provider = captured as DataProvider
            provider.provide()
        }
        4 -> run {
            val listener = captured as TelephonyPhoneStateListener
            // The listener is wrapped with 0 as the wrapper's second argument.
            PhoneListenerWrapper(listener, 0)
        }
        2 -> {
            val collector = captured as X_2
            M_2.f(collector)
        }
        // The run block ends in an if without else, so this branch returns Unit whether or not the
        // broadcast is sent.
        9 -> run {
            val s = SdkInitialiser.initialised
            val ctx = captured as Context
            ctx.toString()
            val sdk = SdkEntryPoint.instance
            // The locator gets the application context rather than ctx itself, and this happens
            // before its settings are read.
            SdkServiceLocator.instance.attach(ctx.applicationContext)
            // When settings are disabled, the branch stops after attaching the context and sends
            // nothing.
            if (SdkServiceLocator.instance.settings().isEnabled) {
                SdkServiceLocator.instance.workManager().javaClass
                val bundle = Bundle()
                // The bundle carries TaskType.INITIALISE_TASKS under the key EXECUTION_TYPE and is
                // dispatched with the caller's context.
                ConsentBroadcaster.putTaskType(bundle, "EXECUTION_TYPE", TaskType.INITIALISE_TASKS)
                ConsentBroadcaster.dispatch(ctx, bundle)
            }
        }
        3 -> run {
            val supplier = captured as FileSupplier
            val file = supplier.invoke()
            val required = "preferences_pb"
            // Only the text after the last dot is compared, so settings.preferences_pb passes
            // while settings.pb throws IllegalStateException.
            if (file.extension != required) {
                check(false) { "File extension for file: $file does not match required extension for Preferences file: $required" }
            }
            file
        }
        1 -> {
            val holder = captured as DataStoreHolder
            val file = holder.produceFile.invoke()
            val absolute = file.absolutePath
            // The shared lock makes the contains check and the add one atomic step, so a second
            // producer for the same absolute path throws instead of also registering it.
            synchronized(DataStoreHolder.lock) {
                val activeFiles: MutableSet<String> = DataStoreHolder.activeFiles
                check(!activeFiles.contains(absolute)) {
                    "There are multiple DataStores active for the same file: $file. You should either maintain your " +
                            "DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the " +
                            "scope is cancelled)."
                }
                activeFiles.add(absolute)
            }
            file
        }
        6 -> {
            val executor = captured as ScheduledExecutorService?
            executor ?: Executors.newSingleThreadScheduledExecutor(w_2(4))
        }
        7 -> {
            val crash = captured as CrashContext
            val options = crash.hub
            val cfg = crash.config
            val mime = cfg.mimeType
            var bitrate = cfg.bitRate

            // If the capabilities lookup throws, the error is logged at DEBUG and the configured
            // bitrate is used as it is.
            try {
                val capabilities = crash.codec.codecInfo.getCapabilitiesForType(mime).videoCapabilities
                if (!capabilities.bitrateRange.contains(bitrate)) {
                    options.logger.log(
                        SentryLevel.DEBUG,
                        "Encoder doesn't support the provided bitRate: $bitrate, the value will be clamped to the closest one"
                    )
                    // For a supported range of 100000 to 20000000 and a configured 50000000, clamp
                    // yields 20000000.
                    val clamped = capabilities.bitrateRange.clamp(bitrate)
                    bitrate = clamped.toInt()
                }
            } catch (t: Throwable) {
                options.logger.log(SentryLevel.DEBUG, "Could not retrieve MediaCodec info", t)
            }

            val format = MediaFormat.createVideoFormat(mime, cfg.recordingWidth, cfg.recordingHeight)
            format.setInteger("color-format", 2130708361)
            format.setInteger("bitrate", bitrate)
            format.setFloat("frame-rate", cfg.frameRate)
            format.setInteger("i-frame-interval", -1)
            format
        }
        5 -> {
            val listener = captured as CellListenerRegistry
            // The registration runs for its effect only, and Unit is returned.
            listener.attachServiceStateListeners()
            Unit
        }
        else -> {
            val params = captured as DatabaseParams
            val name = params.name
            val config = DatabaseConfig()
            config.errorHandler = null
            // The helper is built from the params' context, name and configValue with a config
            // whose error handler is null.
            val h = DatabaseHelper(params.context, params.name, config, params.configValue)
            // Write-ahead logging is set from params before the helper is returned.
            h.setWriteAheadLoggingEnabled(params.writeAheadLoggingEnabled)
            h
        }
    }

    // Creates the cell state monitor once and registers this registry for all of its callbacks.
    private fun CellListenerRegistry.attachServiceStateListeners() {
        // The null check and the creation share one lock, so the monitor is built at most once,
        // and later calls do nothing.
        synchronized(lock) {
            if (cellStateMonitor == null) {
                cellStateMonitor = monitorFactory.create(
                    telephonyManager, deviceSdkInfo, dialogBuilder, cellInfoProvider, appInfo, executor,
                    (listenerWrapper.owner as ConfigHolder).cfg.settings.enabled
                )
                // Each listener set is locked on its own and checked for membership, so this
                // registry enters each set at most once.
                synchronized(cellStateMonitor!!.serviceStateListeners) {
                    if (!(this@attachServiceStateListeners in cellStateMonitor!!.serviceStateListeners)) {
                        cellStateMonitor!!.serviceStateListeners.add(this@attachServiceStateListeners)
                    }
                    Unit
                }
                cellStateMonitor?.let {
                    synchronized(it.cellsInfoListeners) {
                        if (!(this@attachServiceStateListeners in it.cellsInfoListeners)) {
                            it.cellsInfoListeners.add(this@attachServiceStateListeners)
                        }
                    }
                }
                cellStateMonitor?.let {
                    synchronized(it.cellLocationListeners) {
                        if (!(this@attachServiceStateListeners in it.cellLocationListeners)) {
                            it.cellLocationListeners.add(this@attachServiceStateListeners)
                        }
                    }
                }
                // Listening and start are requested only after the registry has been added to all
                // three listener sets.
                cellStateMonitor?.listenPhoneState(this)
                cellStateMonitor?.listenSignal(this)
                cellStateMonitor?.listenCells(this)
                cellStateMonitor?.start()
            }
        }
    }
}
