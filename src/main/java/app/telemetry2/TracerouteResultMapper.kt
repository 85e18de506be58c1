package app.telemetry2

import app.traceroute.TracerouteResult
import maps.MapUtil
import tasks.Mapper
import java.util.HashMap

/**
 * The traceroute result's row values (kind 14 of the merged DateTimeRepository, moved here: that
 * file's other kinds lean on Okio, Dynamite and telephony internals): the time, the route, the
 * events, the endpoint and its address.
 */
class TracerouteResultMapper : Mapper {

    override fun map(input: Any?): Any? {
        val waypoint: TracerouteResult
        // The input must be a TracerouteResult, and null or any other type throws.
        waypoint = input as TracerouteResult
        val values: MutableMap<String, Any?> = HashMap()
        // TIME is always put. The other keys appear only when their values are non-null.
        values["TIME"] = waypoint.time
        MapUtil.putIfNotNull(
            values,
            "TRACEROUTE",
            if (waypoint.traceroute != null) waypoint.traceroute.toString() else null
        )
        // events is assigned after construction, so TR_EVENTS is absent until something sets it.
        MapUtil.putIfNotNull(
            values,
            "TR_EVENTS",
            if (waypoint.events != null) waypoint.events.toString() else null
        )
        MapUtil.putIfNotNull(values, "TR_ENDPOINT", waypoint.endpoint)
        MapUtil.putIfNotNull(values, "TR_IP_ADDRESS", waypoint.ipAddress)
        return values
    }
}
