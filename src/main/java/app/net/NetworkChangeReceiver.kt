/*
 * One BroadcastReceiver class serves several unrelated receivers. The mode fixed at construction
 * picks one, and target holds the object that mode casts to and acts on. Modes 0 and 7 sort the
 * active network into an integer type code and report it to their tracker, sometimes by way of a
 * telephony callback or listener first. Mode 1 forwards the intent to a BroadcastHandler, 2 posts
 * a connectivity update on an event bus, 3 cancels a Worker, 4 syncs a MainActivity's connection
 * state and 5 refreshes location settings. Mode 6 reports service state to a TestRunner, and any
 * other mode handles a measurement trigger broadcast for a ScloudInfo.
 */
package app.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.analytics.FeatureFlags
import app.analytics.ScloudInfo
import app.ui.handlers.ConnectionState
import com.google.android.gms.internal.measurement.m4_2
import com.raltatia.sdk.common.measurements.base.d_2
import device.DeviceInfo
import events.UpdateEvent
import java.util.Objects
import java.util.Random
import media.bitset.BroadcastHandler
import media.bitset.IntentData
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import monitoring.LocationSettingsDataSource
import monitoring.TestRunner
import params.CustomParameters
import signal.SignalTracker
import tasks.DeferredTask
import telephony.DisplayInfoListener
import telephony.PhoneListenerWrapper
import ui.AppUtils
import work.Worker

class NetworkChangeReceiver : BroadcastReceiver {
    /**
     * Fixed at construction. Any value outside 0 to 7 falls to the final else branch.
     */
    @JvmField
    val mode: Int

    /**
     * Must be of the type the chosen mode casts to; a mismatch throws ClassCastException when a
     * broadcast arrives.
     */
    @JvmField
    var target: Any? = null

    /**
     * Mode 4 with a null target, so the mode 4 branch finds no activity and does nothing.
     */
    constructor() : super() {
        mode = 4
    }

    constructor(target: Any?, mode: Int) : super() {
        this.mode = mode
        this.target = target
    }

    /**
     * Mode 8 is not matched by any numbered branch and reaches the ScloudInfo handling in the else
     * branch.
     */
    constructor(target: ScloudInfo) : super() {
        mode = 8
        this.target = target
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (mode) {
            0 -> {
                // Classify the active network into a network-type code
                val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkType = run {
                    // Code 0 means the network could not be read at all: no manager, or a
                    // SecurityException below.
                    if (connectivityManager == null) return@run 0
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@run 0
                    }
                    // Code 1 means no active network or one that is not connected; codes 2 and up
                    // describe a connected network.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) return@run 1
                    // The code is chosen by type, then subtype for types 0, 4 and 5. For example,
                    // type 0 with subtype 13 gives 5, and subtype 2 gives 3.
                    when (activeNetworkInfo.type) {
                        1 -> 2
                        0, 4, 5 -> when (activeNetworkInfo.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 gives 9 only on SDK 29 or later; earlier releases get 0.
                            20 -> if (PlatformUtil.SDK_INT < 29) 0 else 9
                            else -> 6
                        }
                        6 -> 5
                        9 -> 7
                        else -> 8
                    }
                }
                val tracker = target as TaskStatsRepository
                // On SDK 31 or later, code 5 leads to registering a TelephonyStateCallback and
                // unregistering it right away. This branch then reports 5 itself only if either
                // call throws a RuntimeException.
                if (PlatformUtil.SDK_INT >= 31 && networkType == 5) {
                    try {
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val callback = TelephonyStateCallback(tracker)
                        tm.registerTelephonyCallback(context.mainExecutor, callback)
                        tm.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        TaskStatsRepository.update(tracker, 5)
                    }
                } else {
                    TaskStatsRepository.update(tracker, networkType)
                }
            }
            // Skips the sticky broadcast that Android replays at registration, so only live
            // changes are forwarded.
            1 -> if (!isInitialStickyBroadcast) {
                BroadcastHandler.handle(target as BroadcastHandler, IntentData.fromIntent(context, intent))
            }
            2 -> when (intent?.action) {
                "android.net.conn.CONNECTIVITY_CHANGE" -> {
                    val parameters = target as CustomParameters
                    intent!!.getBooleanExtra("noConnectivity", false)
                    // The update event is posted for every connectivity change, whatever the
                    // noConnectivity extra holds.
                    parameters.eventBus.post(UpdateEvent.CONNECTIVITY_STATE_UPDATED)
                }
                else -> StringBuilder("Unknown intent action - ").append(intent?.action)
            }
            3 -> (target as Worker).cancel()
            4 -> if (context != null) {
                val activity = target as MainActivity?
                if (activity != null) {
                    val random: Random = AppUtils.random
                    val tm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    var netAvail = false
                    if (tm != null) {
                        val activeNetworkInfo = tm.activeNetworkInfo
                        // A network that is still connecting counts as available.
                        netAvail = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                    }
                    val state = activity.connectionState
                    // The state is written only when it is UNKNOWN or disagrees with the network.
                    // For example, netAvail true with DISCONNECTED becomes CONNECTED, while an
                    // existing CONNECTED is left unwritten.
                    if (state == ConnectionState.UNKNOWN
                        || netAvail && state == ConnectionState.DISCONNECTED
                        || !netAvail && state == ConnectionState.CONNECTED) {
                        activity.connectionState = if (netAvail) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
                    }
                }
            }
            5 -> if (context != null) {
                (target as LocationSettingsDataSource).update()
            }
            6 -> {
                Objects.toString(context)
                Objects.toString(intent)
                // Service state is reported only when the intent carries a networkInfo extra and
                // the runner has a non-null callServices.
                if (intent?.getParcelableExtra<NetworkInfo>("networkInfo") != null) {
                    val runner = target as TestRunner
                    val serviceState: ServiceState? = runner.callServices
                    if (serviceState != null) {
                        TestRunner.onServiceStateChanged(runner, serviceState)
                    }
                }
            }
            7 -> {
                val tracker = target as SignalTracker
                // Classify the active network into a network-type code
                val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkType = run {
                    if (connectivityManager == null) return@run 0
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@run 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) return@run 1
                    // Without mApAdapter the code is 0, even when the network is connected.
                    val detector = tracker.mApAdapter ?: return@run 0
                    val type = activeNetworkInfo.type
                    val displayListener = detector.displayListener as DisplayInfoListener?
                    val displayInfo: TelephonyDisplayInfo? = displayListener?.displayInfo
                    val overrideNetworkType: Int? = displayInfo?.overrideNetworkType
                    // Override network types 5, 3 and 4 map to 9, 10 and 11 before anything else.
                    // Next, a connection status equal to d_2.CONNECTED's value gives 9, and only
                    // after that does the same type and subtype table as mode 0 apply.
                    when {
                        overrideNetworkType == 5 -> 9
                        overrideNetworkType == 3 -> 10
                        overrideNetworkType == 4 -> 11
                        detector.connectionStatus() == d_2.CONNECTED.value -> 9
                        else -> when (type) {
                            1 -> 2
                            0, 4, 5 -> when (activeNetworkInfo.subtype) {
                                1, 2 -> 3
                                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                13 -> 5
                                18 -> 2
                                // Unlike mode 0, subtype 20 depends on the device's supportsNr
                                // rather than the SDK level: 9 if supported, otherwise 0.
                                20 -> if ((detector.deviceInfo as DeviceInfo).supportsNr()) 9 else 0
                                else -> 6
                            }
                            6 -> 5
                            9 -> 7
                            else -> 8
                        }
                    }
                }
                // With the flag on and code 5, a PhoneListenerWrapper is registered with one of
                // two listen masks and then unregistered with mask 0. The return skips
                // applyResult, and only a RuntimeException falls through to report 5 directly.
                if (tracker.featureFlags.isEnabled() && networkType == 5) {
                    try {
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val listener = PhoneListenerWrapper(tracker, 3)
                        if (tracker.featureFlags.isPreciseMode()) {
                            tm.listen(listener, 1048576)
                        } else {
                            tm.listen(listener, 1)
                        }
                        tm.listen(listener, 0)
                        return
                    } catch (ignored: RuntimeException) {
                        // Falls back to reporting the detected type directly
                    }
                }
                SignalTracker.applyResult(tracker, networkType)
            }
            else -> {
                // A null intent, a null action or any action other than the triggers one only logs
                // a warning. The logger is checked for initialization before each use.
                val service = target as ScloudInfo
                if (intent == null) {
                    val logger = service.logger
                    ScloudInfo.checkInitialized(logger)
                    logger.warn.log("App receiver called with null intent")
                } else {
                    val action = intent.action
                    if (action == null) {
                        val logger = service.logger
                        ScloudInfo.checkInitialized(logger)
                        logger.warn.log("App receiver called with null action")
                    } else if (action != "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                        val logger = service.logger
                        ScloudInfo.checkInitialized(logger)
                        logger.warn.log("App receiver called with unknown action")
                    } else {
                        m4_2.a()
                        // Only with TRIGGER_NOTIFICATIONS enabled is the notice logged and a
                        // DeferredTask(7), owned by this service, posted to the scheduler.
                        if (service.config.isEnabled(null, FeatureFlags.TRIGGER_NOTIFICATIONS)) {
                            val logger = service.logger
                            ScloudInfo.checkInitialized(logger)
                            logger.info.log("App receiver notified triggers are available")
                            val scheduler = service.scheduler
                            ScloudInfo.checkInitialized(scheduler)
                            val task = DeferredTask(7)
                            task.owner = service
                            scheduler.post(task)
                        }
                    }
                }
            }
        }
    }
}
