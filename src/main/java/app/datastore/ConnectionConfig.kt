package app.datastore

import android.content.Context
import android.net.ConnectivityManager
import engine.TestPhase
import engine.TestResult
import meteor.test.and.grade.internet.connection.speed.Application

/**
 * The speed test client's shared state: the phase of the running test as the SDK last reported
 * it (null before any report), and its result so far.
 */
class ConnectionConfig {
    /**
     * Volatile, so a phase written on one thread is seen by the next read on any other thread.
     */
    @Volatile
    var phase: TestPhase? = null

    /** The running test's result so far, kept so that the speed test screen can resume from it. */
    @Volatile
    var previousResult: TestResult? = null

    /** A test has reported a phase and has not completed yet. */
    fun isTestInProgress(): Boolean = phase != null && phase != TestPhase.COMPLETED

    companion object {
        /** Whether the device has a connected network now. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun isConnected(): Boolean {
            // A null manager, no active network or a network that is not connected all count as
            // disconnected.
            val manager = Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
    }
}
