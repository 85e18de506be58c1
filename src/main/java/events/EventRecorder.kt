package events

import org.json.JSONArray
import org.json.JSONObject

/**
 * The event log of one measurement job: named events with their time and values, exceptions
 * with their message and class, serialised as a JSON array for the job result.
 */
class EventRecorder {
    private val events = JSONArray()

    fun record(name: String, timeMillis: Long, vararg values: EventValue) {
        val event = JSONObject().put("name", name).put("time", timeMillis)
        for (value in values) {
            // JSONObject.NULL keeps the key; put with a Kotlin null would remove it.
            event.put(value.name, value.value ?: JSONObject.NULL)
        }
        synchronized(events) { events.put(event) }
    }

    fun recordException(throwable: Throwable, timeMillis: Long, vararg values: EventValue) {
        // Caller values come first, so any named MESSAGE or CLASS_NAME is overwritten.
        record(
            "EXCEPTION", timeMillis,
            *values,
            EventValue(throwable.message, "MESSAGE"),
            EventValue(throwable.javaClass.canonicalName, "CLASS_NAME")
        )
    }

    fun serialize(): String = synchronized(events) { events.toString() }
}
