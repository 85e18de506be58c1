package model

/** The eSIM state. */
class EsimInfo(
    @JvmField val a: Boolean?, // IS_ESIM_ENABLED
    @JvmField val b: String?, // ESIM_OS_VERSION
    @JvmField val c: Int?, // ESIM_CARD_ID_FOR_DEFAULT_EUICC
)
