package phonestate

import android.telephony.PhoneStateListener

/** Makes the phone-state listener a subscription's monitor registers. */
class PhoneStateListenerFactory {
    @Suppress("DEPRECATION")
    fun create(onCallStateChanged: (Int) -> Unit): PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            onCallStateChanged(state)
        }
    }
}
