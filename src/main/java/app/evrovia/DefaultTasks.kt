package app.evrovia

import sdkconfig.ScheduleConfig

/**
 * The task items the SDK schedules when no config has been received: a config update, fetching the
 * SDK's config with consent each time the device connects to Wi-Fi; a core measurement, run with
 * consent on each Wi-Fi connection, its results sent after it; and the speed
 * test that the user starts on the speed test screen ("manual": run only when asked for).
 */
object DefaultTasks {
    /**
     * Results are looked up by task name, so names must stay unique. The manual task has no
     * execution trigger, so it runs only when asked for. The other two share the same Wi-Fi
     * trigger and schedule, and differ only in name and jobs.
     */
    val tasks: List<TaskItemConfig> = listOf(
        TaskItemConfig(
            name = "update_config",
            dataEndpoint = "",
            schedule = ScheduleConfig(0L, 0L, -1, false, true, "EVENT_BASED", 0L),
            jobs = listOf("UPDATE_CONFIG"),
            executionTriggers = listOf("WIFI_CONNECTED"),
            interruptionTriggers = emptyList()
        ),
        TaskItemConfig(
            name = "core",
            dataEndpoint = "",
            schedule = ScheduleConfig(0L, 0L, -1, false, true, "EVENT_BASED", 0L),
            jobs = listOf("CORE", "SEND_RESULTS"),
            executionTriggers = listOf("WIFI_CONNECTED"),
            interruptionTriggers = emptyList()
        ),
        TaskItemConfig(
            name = "manual",
            dataEndpoint = "",
            schedule = ScheduleConfig(0L, 0L, 1, true, false, "EVENT_BASED", 0L),
            jobs = listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "SEND_RESULTS"),
            executionTriggers = emptyList(),
            interruptionTriggers = emptyList()
        )
    )
}
