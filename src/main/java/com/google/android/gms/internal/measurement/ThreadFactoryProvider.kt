package com.google.android.gms.internal.measurement

import android.net.TrafficStats

/**
 * The SDK's own request-thread tagger (not a play-services class; the minified code placed it in this
 * package). app.http.HttpClient calls it around each request so the traffic of the request's thread is
 * counted under the SDK's tag.
 */
class ThreadFactoryProvider(private val tag: Int) {

    fun onRequestStarted(thread: Thread) {
        // The stats tag applies only to the calling thread, so a call made for another thread does
        // nothing.
        if (thread === Thread.currentThread()) {
            TrafficStats.setThreadStatsTag(tag)
        }
    }

    fun onRequestFinished(thread: Thread) {
        // This must run on the tagged thread itself to clear its tag.
        if (thread === Thread.currentThread()) {
            TrafficStats.clearThreadStatsTag()
        }
    }
}
