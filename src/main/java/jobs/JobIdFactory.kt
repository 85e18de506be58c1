package jobs

import java.util.concurrent.atomic.AtomicLong

/** Gives each measurement job run an id, unique within the process and rising over time. */
class JobIdFactory {
    private val lastId = AtomicLong(0L)

    fun newJobId(): Long {
        val now = System.currentTimeMillis()
        // Uses the clock when it has passed the last id, otherwise the last id plus 1. Two calls
        // in the same ms give 1000 and then 1001.
        return lastId.updateAndGet { previous -> if (now > previous) now else previous + 1 }
    }
}
