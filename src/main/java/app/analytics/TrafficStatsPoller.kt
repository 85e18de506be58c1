/*
 * poll() blocks the thread that calls it, sampling once per interval until that thread is
 * interrupted; stop() interrupts whatever thread is stored, so it ends polling only when that is
 * the thread running poll().
 */
package app.analytics

import android.net.TrafficStats
import android.os.Process
import playback.TrafficStatsListener
import sampling.SampleBuffer
import java.util.concurrent.ThreadFactory

/** Samples the app's received bytes every [intervalMs] on its own thread and tells the listener. */
class TrafficStatsPoller(
    val samples: SampleBuffer,
    val listener: TrafficStatsListener,
    val threadFactory: ThreadFactory,
    val intervalMs: Long
) {
    var thread: Thread? = null

    fun poll() {
        val start = TrafficStats.getUidRxBytes(Process.myUid())
        try {
            while (!Thread.currentThread().isInterrupted) {
                // Counts bytes since poll began: a start of 5000 and a reading of 8000 give 3000.
                val received = TrafficStats.getUidRxBytes(Process.myUid()) - start
                samples.add(received)
                listener.onSample(received)
                Thread.sleep(intervalMs)
            }
        } catch (e: InterruptedException) {
        }
    }

    fun stop() {
        thread?.interrupt()
    }
}
