package model

/** The network type as displayed, with its override, and when it changed. */
class DisplayNetworkInfo(
    @JvmField val a: Int?, // DISPLAY_NETWORK_TYPE_INT
    @JvmField val b: Int?, // DISPLAY_OVERRIDE_NETWORK_TYPE_INT
    @JvmField val c: Long?, // DISPLAY_NETWORK_TYPE_UPDATE_TIME
)
