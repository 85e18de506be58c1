package events

/** One named value attached to a recorded event. */
data class EventValue(val value: Any?, val name: String)
