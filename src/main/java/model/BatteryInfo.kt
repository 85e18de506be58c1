package model

/** The battery section of a telemetry snapshot. */
class BatteryInfo(
    @JvmField val a: Int?, // BT_LEVEL
    @JvmField val b: Int?, // BT_SCALE
    @JvmField val c: Int?, // BT_PLUGGED
    @JvmField val d: Int?, // BT_STATUS
    @JvmField val e: String?, // BT_TECH
    @JvmField val f: Int?, // BT_TEMP
    @JvmField val g: Int?, // BT_HEALTH
    @JvmField val h: Int?, // BT_VOLT
    @JvmField val i: Boolean?, // BT_PRESENT
    @JvmField val j: Int?, // BT_CURRENT_AVERAGE
    @JvmField val k: Int?, // BT_CURRENT_NOW
    @JvmField val l: Int?, // BT_CHARGE_COUNTER
    @JvmField val m: Long?, // BT_ENERGY_COUNTER
    @JvmField val n: Int?, // BT_CHARGING_CYCLE_COUNT
)
