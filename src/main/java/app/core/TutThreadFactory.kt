package app.core

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Makes the video test's worker threads, named TUT-1, TUT-2, ... */
class TutThreadFactory : ThreadFactory {
    /**
     * Starts at 1 and is atomic, so concurrent calls never reuse a name.
     */
    private val counter = AtomicInteger(1)

    override fun newThread(r: Runnable): Thread = Thread(r, "TUT-" + counter.getAndIncrement())
}
