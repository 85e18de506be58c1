package model

/** The SIM's carrier and state. */
class SimInfo(
    @JvmField val a: Int?, // SIM_CARRIER_ID
    @JvmField val b: String?, // SIM_CARRIER_NAME
    @JvmField val c: Int?, // SIM_SPECIFIC_CARRIER_ID
    @JvmField val d: String?, // SIM_SPECIFIC_CARRIER_NAME
    @JvmField val e: Int?, // SIM_STATE
    @JvmField val f: String?, // SIM_GROUP_ID_LEVEL1
    @JvmField val g: String?, // ACCESS_POINT_NAME
)
