package repository

import java.util.concurrent.ConcurrentHashMap

/** The host and address that a task's video job played from, kept for the task's other jobs. */
class SharedJobDataRepository {
    val hosts = ConcurrentHashMap<Long, String>()
    val ipAddresses = ConcurrentHashMap<Long, String>()

    fun saveHost(taskId: Long, host: String?) {
        // A null never clears an earlier value; the last non-null one is kept per task.
        if (host != null) hosts[taskId] = host
    }

    fun saveIpAddress(taskId: Long, ipAddress: String?) {
        if (ipAddress != null) ipAddresses[taskId] = ipAddress
    }
}
