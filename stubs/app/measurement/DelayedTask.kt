package app.measurement

/**
 * Stand-ins for play-services-measurement internals that app.speedtest.MultiTaskRunnable mode 3
 * names: a delayed task of a measurement host, whose pending run is cleared once its host's
 * scheduler has taken it. The served library has no public counterparts.
 */
class DelayedTask(val owner: MeasurementHost) {
    @Volatile
    var pending: Runnable? = null
}

interface MeasurementHost {
    fun getScheduler(): Scheduler

    /** Runs the host's delayed work after the given time. */
    fun interface Scheduler {
        fun schedule(delayMillis: Long)
    }
}
