package sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import datetime.DateTimeRepository

/**
 * Keeps the latest reading of a sensor together with its accuracy and the time it was received.
 */
class SensorReader(
    private val sensorManager: SensorManager,
    private val dateTimeRepository: DateTimeRepository
) : SensorEventListener{
    private var lastTimestamp: Long = 0L
    private var lastValue: Float? = null
    private var lastAccuracy: Int? = null
    private var sensor: Sensor? = null
    /**
     * Called when sensor values have changed.
     * Stores the first value, the accuracy and the current time.
     */
    override fun onSensorChanged(data: SensorEvent?) {
        // The timestamp comes from the repository at delivery time rather than from the event's
        // own timestamp, so it marks when the reading was received.
        lastTimestamp = dateTimeRepository.getTimeStamp()
        // Only the first element of values is kept; a null event leaves both value and accuracy
        // null while the timestamp still advances.
        lastValue = data?.values?.first()
        lastAccuracy = data?.accuracy

    }

    /**
     * Called when the accuracy of the registered sensor has changed.
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        return
    }
}
