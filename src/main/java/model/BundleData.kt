package model

/** Data traffic: deltas since the last snapshot and totals, per Wi-Fi and cellular. */
class BundleData(
    @JvmField val a: Long?, // DT_DELTA_TX_BYTES_WIFI
    @JvmField val b: Long?, // DT_DELTA_RX_BYTES_WIFI
    @JvmField val c: Long?, // DT_DELTA_TX_BYTES_CELL
    @JvmField val d: Long?, // DT_DELTA_RX_BYTES_CELL
    @JvmField val e: Long?, // DT_DELTA_INTERVAL
    @JvmField val f: Long?, // DT_DELTA_TX_DROPS_WIFI
    @JvmField val g: Long?, // DT_DELTA_TX_PACKETS_WIFI
    @JvmField val h: Long?, // DT_DELTA_TX_DROPS_CELL
    @JvmField val i: Long?, // DT_DELTA_TX_PACKETS_CELL
    @JvmField val j: Long?, // DT_DELTA_RX_DROPS_WIFI
    @JvmField val k: Long?, // DT_DELTA_RX_PACKETS_WIFI
    @JvmField val l: Long?, // DT_DELTA_RX_DROPS_CELL
    @JvmField val m: Long?, // DT_DELTA_RX_PACKETS_CELL
    @JvmField val n: Long?, // DT_TOT_TX_DROPS_WIFI
    @JvmField val o: Long?, // DT_TOT_TX_PACKETS_WIFI
    @JvmField val p: Long?, // DT_TOT_TX_DROPS_CELL
    @JvmField val q: Long?, // DT_TOT_TX_PACKETS_CELL
    @JvmField val r: Long?, // DT_TOT_RX_DROPS_WIFI
    @JvmField val s: Long?, // DT_TOT_RX_PACKETS_WIFI
    @JvmField val t: Long?, // DT_TOT_RX_DROPS_CELL
    @JvmField val u: Long?, // DT_TOT_RX_PACKETS_CELL
    @JvmField val v: Long?, // DT_TOT_RX_BYTES_CELL
    @JvmField val w: Long?, // DT_TOT_RX_BYTES_WIFI
    @JvmField val x: Long?, // DT_TOT_TX_BYTES_CELL
    @JvmField val y: Long?, // DT_TOT_TX_BYTES_WIFI
)
