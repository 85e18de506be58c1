package app.measurement

/**
 * Stand-in for a play-services-measurement internal (the measurement service whose delayed step
 * app.speedtest.MultiTaskRunnable mode 2 runs). The served library has no public counterpart and
 * nothing here implements it.
 */
interface MeasurementService {
    fun handleDelay(delayMillis: Long)
}
