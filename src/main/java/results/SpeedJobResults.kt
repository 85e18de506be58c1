package results

import tasks.TaskResult

/** A speed job's result: one item per server it measured, the one it chose flagged in its meta. */
class ResultList(info: TaskResult, val items: List<Item>) : TaskResult by info {
    /**
     * Items keep the job's order. Every part except timestamp may be null when the job did not
     * report it.
     */
    class Item(
        val timestamp: Long,
        val meta: Meta?,
        val serverInfo: ServerInfo?,
        val serverAddress: ServerAddress?,
        val speedValue: SpeedValue?
    )

    /**
     * true marks the server the job chose; an item may also carry no meta at all.
     */
    class Meta(val flag: Boolean)

    /**
     * A SpeedValue of 25000 kbit/s is 25 Mbit/s.
     */
    class ServerInfo(val id: Int, val name: String)

    /** ipv4 as an int in network byte order, as Formatter.formatIpAddress takes it. */
    class ServerAddress(val ipv4: Int?, val host: String?)

    /** Speed in kbit/s and its deviation. */
    class SpeedValue(val value: Long, val deviation: Double)
}

/** A latency job's result: the best latency in ms, null when none was measured. */
class LatencyResult(info: TaskResult, val latencyMs: Int?) : TaskResult by info

/** A job's result that is a text. */
class TextResult(info: TaskResult, val text: String?) : TaskResult by info

/** A public IP job's result: the connection as the internet sees it. */
class ConnectionResult(info: TaskResult, val ispName: String?, val ipAddress: String?, val networkType: Int) :
    TaskResult by info

/** A server response job's result: the server, its speed and status. */
class ServerResult(info: TaskResult, val label: String?, val address: String?, val speed: Long, val status: Int) :
    TaskResult by info
