package model

/** The LTE cell and its signal. */
class LteInfo(
    @JvmField val a: Int?, // LTE_CI
    @JvmField val b: Int?, // LTE_PCI
    @JvmField val c: Int?, // LTE_TAC
    @JvmField val d: String?, // LTE_MNC
    @JvmField val e: String?, // LTE_MCC
    @JvmField val f: Int?, // LTE_EARFCN
    @JvmField val g: Int?, // CS_LTE_ASU
    @JvmField val h: Int?, // CS_LTE_DBM
    @JvmField val i: Int?, // CS_LTE_LEVEL
    @JvmField val j: Int?, // CS_LTE_RSRQ
    @JvmField val k: Int?, // CS_LTE_RSSNR
    @JvmField val l: Int?, // CS_LTE_TIMING_ADVANCE
    @JvmField val m: Int?, // LTE_CI_CONNECTION_STATUS
)
