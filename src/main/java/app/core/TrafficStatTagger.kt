package app.core

import android.net.TrafficStats

/**
 * Tags the SDK's measurement traffic: a test tags its thread before it opens a socket or a
 * connection and untags it when done, so the bytes it moves are counted under the SDK's tag.
 */
class TrafficStatTagger {

    /**
     * The thread argument is not read. The tag applies to the calling thread, so call this from
     * the thread that moves the bytes.
     */
    fun tag(thread: Thread) {
        TrafficStats.setThreadStatsTag(SDK_TRAFFIC_TAG)
    }

    fun untag(thread: Thread) {
        TrafficStats.clearThreadStatsTag()
    }

    companion object {
        const val SDK_TRAFFIC_TAG = 0x5DC0
    }
}
