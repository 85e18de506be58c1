/*
 * Wraps two Kotlin callbacks in a PhoneStateListener, so the caller gets call states and cell info
 * without subclassing it.
 */
package phonestate

import android.telephony.CellInfo
import android.telephony.PhoneStateListener

/** Makes the phone-state listener a subscription's monitor registers. */
class PhoneStateListenerFactory {
    /**
     * Covers the deprecated PhoneStateListener API.
     */
    @Suppress("DEPRECATION")
    fun create(
        onCallStateChanged: (Int) -> Unit,
        onCellInfoChanged: (List<CellInfo>?) -> Unit
    ): PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            // The phone number is not passed on.
            onCallStateChanged(state)
        }

        override fun onCellInfoChanged(cellInfo: List<CellInfo>?) {
            onCellInfoChanged(cellInfo)
        }
    }
}
