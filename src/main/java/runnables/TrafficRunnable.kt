package runnables

import app.analytics.TrafficStatsPoller

/** Runs the poller's loop on its thread; [kind] is the caller's runnable number. */
class TrafficRunnable(private val poller: TrafficStatsPoller, val kind: Int) : Runnable {
    /**
     * poll runs its loop on this thread; kind is not used here.
     */
    override fun run() = poller.poll()
}
