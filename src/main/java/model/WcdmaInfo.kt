package model

/** The WCDMA cell and its signal. */
class WcdmaInfo(
    @JvmField val a: Int?, // WCDMA_CID
    @JvmField val b: Int?, // WCDMA_LAC
    @JvmField val c: String?, // WCDMA_MCC
    @JvmField val d: String?, // WCDMA_MNC
    @JvmField val e: Int?, // WCDMA_PSC
    @JvmField val f: Int?, // WCDMA_UARFCN
    @JvmField val g: Int?, // CS_WCDMA_ASU
    @JvmField val h: Int?, // CS_WCDMA_DBM
    @JvmField val i: Int?, // CS_WCDMA_LEVEL
)
