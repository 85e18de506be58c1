package measurement

import playback.StartCallback

/** A player event's time and position, copied from the library's event time. */
class LocationPermissionAction {
    /**
     * BaseListener subtracts these times, for example for stalls and time to first frame.
     */
    var timeMs = 0L
    var timeline: StartCallback? = null
    var windowIndex = 0
    var mediaPeriodId = 0L
    var positionMs = 0L
    var totalBufferedMs = 0L
}
