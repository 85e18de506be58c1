package telephony

import android.Manifest
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.config.ConfigRepository
import app.core.DeviceSdkInfo
import channel.PhysicalChannelConfigMapper
import datetime.DateTimeRepository
import device.ParentApplication
import device.triggers.PrivacyRepository
import looper.MainLooperPoster
import permissions.PermissionChecker
import phonestate.PhoneStateListenerFactory
import java.util.concurrent.Executor

/**
 * Follows the call state and the cell info of one subscription. start() registers its listener on the main thread,
 * only with consent and the phone-state permission; stop() removes it.
 */
class PhoneStateMonitor(
    private val dateTimeRepository: DateTimeRepository,
    private val listenerFactory: PhoneStateListenerFactory,
    private val telephonyManager: TelephonyManager,
    private val deviceSdk: DeviceSdkInfo,
    private val permissionChecker: PermissionChecker,
    private val physicalChannelConfigMapper: PhysicalChannelConfigMapper,
    private val parentApplication: ParentApplication,
    private val cellsInfoRepository: CellInfoRegistry,
    private val executor: Executor,
    private val configRepository: ConfigRepository,
    private val mainLooperPoster: MainLooperPoster,
    private val privacyRepository: PrivacyRepository
) {
    /** TelephonyManager's CALL_STATE_* value, and when it was last reported. */
    @Volatile
    var callState: Int = TelephonyManager.CALL_STATE_IDLE
        private set

    @Volatile
    var callStateTime: Long = 0L
        private set

    private var listener: PhoneStateListener? = null

    fun start() {
        // Without consent nothing registers, and callState stays CALL_STATE_IDLE with
        // callStateTime 0.
        if (!privacyRepository.isConsentGiven()) return
        // The permission check applies only from API 31; below that the listener registers without
        // it.
        if (deviceSdk.isAtLeastApi31 && !permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) return
        // The listener field is only read and written on the main thread, so it needs no lock.
        mainLooperPoster.post {
            // A repeated start() while a listener is registered adds no second one.
            if (listener != null) return@post
            val created = listenerFactory.create({ state ->
                callState = state
                // The time comes from the repository's clock at the moment the state arrives.
                callStateTime = dateTimeRepository.currentTimeMillis()
            }) { cells ->
                // Each cell change is handed to the registry's callbacks (the cell trigger among them).
                val callbacks = synchronized(cellsInfoRepository.listeners) { cellsInfoRepository.listeners.toList() }
                // The callbacks run on the copy, so a slow callback does not hold the registry's
                // lock.
                callbacks.forEach { it.onCellsInfoChanged(cells) }
            }
            // The field is set before listen(), so a stop() posted later finds the listener and
            // removes it.
            listener = created
            @Suppress("DEPRECATION")
            // Cell info is only given with the fine location permission (listen() refuses it otherwise).
            val cells = if (permissionChecker.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) PhoneStateListener.LISTEN_CELL_INFO else 0
            // With cells at 0, only call-state changes are asked for.
            telephonyManager.listen(created, PhoneStateListener.LISTEN_CALL_STATE or cells)
        }
    }

    /** Unregisters the listener, on the main thread. */
    fun stop() {
        // The main looper runs posts in order, so a stop() after start() removes what that start()
        // registered.
        mainLooperPoster.post {
            val current = listener ?: return@post
            // The field is cleared first, so a later start() registers a new listener.
            listener = null
            @Suppress("DEPRECATION")
            telephonyManager.listen(current, PhoneStateListener.LISTEN_NONE)
        }
    }
}
