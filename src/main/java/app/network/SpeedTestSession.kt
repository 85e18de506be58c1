package app.network

import app.stats.ConnectionType

/**
 * The connection a speed test runs on, as the screen shows it: the measurement id, the kind of
 * connection and its numeric type, the two text lines (label and detail) and the device's last
 * known place (0, 0 when unknown). The empty session is (-1, ConnectionType.NONE, -1, "", "").
 */
data class SpeedTestSession(
    val measurement: Int,
    val connectionKind: ConnectionType,
    val connectionType: Int,
    val label: String,
    val detail: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
)
