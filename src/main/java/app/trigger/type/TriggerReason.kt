package app.trigger.type

/**
 * Why a task was scheduled or re-checked: one reason per trigger data source, plus the reasons
 * given by commands. Only the data sources' reasons are data-source triggers.
 */
enum class TriggerReason(val isDataSourceTrigger: Boolean = true) {
    /**
     * Data-source reasons take the default true, so a new data source's reason needs no argument.
     */
    APP_BUCKET_TRIGGER,
    AUDIO_STATE_TRIGGER,
    BATTERY_STATE_TRIGGER,
    CELLULAR_CONNECTED_STATE_TRIGGER,
    CELL_TRIGGER,
    DEVICE_BOOT_TRIGGER,
    DEVICE_SHUTDOWN_TRIGGER,
    NETWORK_CONNECTED_TRIGGER,
    POWER_STATE_TRIGGER,
    WIFI_CONNECTED_STATE_TRIGGER,
    WIFI_ON_OFF_TRIGGER,
    WIFI_SCAN_TRIGGER,
    /**
     * Command reasons pass false, so they never count as data-source triggers.
     */
    RESCHEDULE_TASK_COMMAND_TRIGGER(false),
    SCHEDULE_PRECONFIGURED_TASK_TRIGGER(false),
    SCHEDULE_TASK_COMMAND_TRIGGER(false)
}
