package model

/** The signal strength as the telephony listener last reported it. */
class SignalStrengthInfo(
    @JvmField val a: Int?, // GSM_BIT_ERROR_RATE
    @JvmField val b: Int?, // GSM_SIGNAL_STRENGTH
    @JvmField val c: Int?, // CDMA_DBM
    @JvmField val d: Int?, // CDMA_ECIO
    @JvmField val e: Int?, // EVDO_DBM
    @JvmField val f: Int?, // EVDO_ECIO
    @JvmField val g: Int?, // EVDO_SNR
    @JvmField val h: String?, // SIGNAL_STRENGTH_STRING
    @JvmField val i: Long?, // SIGNAL_STRENGTH_TIME
)
