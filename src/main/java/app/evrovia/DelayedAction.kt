package app.evrovia

/** A delay before a task runs, the triggers that must hold for it, and the delay group it belongs to. */
data class DelayedAction(
    val delayInMs: Long,
    val triggers: List<String>,
    val group: String
)
