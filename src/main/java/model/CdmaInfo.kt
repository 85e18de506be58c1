package model

/** The CDMA cell and its CDMA/EVDO signal. */
class CdmaInfo(
    @JvmField val a: Int?, // CDMA_BSID
    @JvmField val b: Int?, // CDMA_SYS_ID
    @JvmField val c: Int?, // CDMA_NET_ID
    @JvmField val d: Int?, // CDMA_LAT
    @JvmField val e: Int?, // CDMA_LNG
    @JvmField val f: Int?, // CS_CDMA_ASU
    @JvmField val g: Int?, // CS_CDMA_DBM
    @JvmField val h: Int?, // CS_CDMA_ECIO
    @JvmField val i: Int?, // CS_CDMA_LEVEL
    @JvmField val j: Int?, // CS_EVDO_DBM
    @JvmField val k: Int?, // CS_EVDO_ECIO
    @JvmField val l: Int?, // CS_EVDO_LEVEL
    @JvmField val m: Int?, // CS_EVDO_SNR
)
