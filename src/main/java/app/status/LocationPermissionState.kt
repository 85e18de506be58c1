package app.status

import android.content.Context
import app.network.SpeedTestSession
import app.stats.ConnectionType
import meteor.test.and.grade.internet.connection.speed.R

/** The speed test's summary line: the connection a test ran on, as its label and detail read. */
object LocationPermissionState {
    @JvmStatic
    fun getText(context: Context, session: SpeedTestSession): CharSequence {
        // An empty label falls back to the connection kind's name. NONE stays empty.
        val label = session.label.ifEmpty {
            when (session.connectionKind) {
                ConnectionType.WIFI -> context.getString(R.string.connection_label_wifi)
                ConnectionType.MOBILE -> context.getString(R.string.connection_label_mobile)
                ConnectionType.NONE -> ""
            }
        }
        // Joins with " · " only when both are present, e.g. operator and 4G give "operator · 4G".
        return if (session.detail.isEmpty()) label else if (label.isEmpty()) session.detail else "$label · ${session.detail}"
    }
}
