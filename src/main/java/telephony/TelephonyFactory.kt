package telephony

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Builds the telephony view for the device's default subscription.
 */
class TelephonyFactory(private val context: Context) {

    /**
     * The manager follows the default subscription. The result is null when there is no telephony
     * service.
     */
    fun create(): CellInfoMonitor =
        CellInfoMonitor(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
}
