package app.runnables

import app.udp.UdpJob

/**
 * Work scheduled for a job. Kind 28: the UDP test's timeout, which stops the receive loop.
 */
class JobRunnable(private val job: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Other kinds do nothing. Kind 28 casts, so job must be a UdpJob.
            28 -> (job as UdpJob).stop()
        }
    }
}
