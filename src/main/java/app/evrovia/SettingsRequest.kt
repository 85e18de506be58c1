package app.evrovia

/** A task's requested schedule: the schedule type's name, its timing and the device conditions. */
data class SettingsRequest(
    val typeName: String?,
    val intervalMillis: Long,
    val flexMillis: Long,
    val priority: Int,
    val maxDelayMillis: Long,
    val requiresCharging: Boolean,
    val requiresNetwork: Boolean
)
