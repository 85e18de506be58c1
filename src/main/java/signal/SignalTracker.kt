package signal

import android.content.Context
import com.google.android.exoplayer2.util.NetworkTypeObserver
import network.NetworkCharacteristics
import reporting.CrashReporter

/**
 * The SDK's process-wide network-type tracker that the video test's bandwidth meter follows;
 * it reads the type from ExoPlayer's own observer.
 */
class SignalTracker private constructor(
    context: Context,
    val networkCharacteristics: NetworkCharacteristics
) {
    /**
     * Volatile so a logger set on one thread is seen by the others.
     */
    @Volatile
    var logger: CrashReporter? = null

    private val observer = NetworkTypeObserver.getInstance(context)

    /** The current network type as one of ExoPlayer's C.NETWORK_TYPE_* values. */
    val networkType: Int
        get() = observer.networkType

    companion object {
        @Volatile
        private var instance: SignalTracker? = null

        /**
         * Synchronized so two first calls build only one tracker. Later calls return it and ignore
         * their own networkCharacteristics. The application context keeps the singleton from
         * holding an activity.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, networkCharacteristics: NetworkCharacteristics): SignalTracker =
            instance ?: SignalTracker(context.applicationContext ?: context, networkCharacteristics).also { instance = it }
    }
}
