package model

/** The daily per-source record: identity, versions, permissions, player libraries and the connection. */
class ValueSupplier(
    @JvmField val a: Long?, // _id
    @JvmField val c: String?, // NAME
    @JvmField val f: Long?, // TIME
    @JvmField val g: Long?, // APP_VRS_CODE
    @JvmField val h: String?, // DC_VRS_CODE
    @JvmField val i: Int?, // DB_VRS_CODE
    @JvmField val j: String?, // ANDROID_VRS
    @JvmField val k: Int?, // ANDROID_SDK
    @JvmField val l: Long?, // CLIENT_VRS_CODE
    @JvmField val m: String?, // COHORT_ID
    @JvmField val n: Int?, // REPORT_CONFIG_REVISION
    @JvmField val o: Int?, // REPORT_CONFIG_ID
    @JvmField val p: String?, // CONFIG_HASH
    @JvmField val q: Boolean, // NETWORK_ROAMING
    @JvmField val r: Int?, // PM_READ_PHONE_STATE
    @JvmField val s: Int?, // PM_READ_BASIC_PHONE_STATE
    @JvmField val t: Int?, // PM_ACCESS_FINE_LOCATION
    @JvmField val u: Int?, // PM_ACCESS_COARSE_LOCATION
    @JvmField val v: Int?, // PM_ACCESS_BACKGROUND_LOCATION
    @JvmField val w: Int?, // PM_ACCESS_WIFI_STATE
    @JvmField val x: Int?, // PM_ACCESS_NETWORK_STATE
    @JvmField val y: Int?, // PM_RECEIVE_BOOT_COMPLETED
    @JvmField val z: String?, // EXOPLAYER_VERSION
    @JvmField val A: Boolean?, // EXOPLAYER_DASH_AVAILABLE
    @JvmField val B: String?, // EXOPLAYER_DASH_INFERRED_VERSION
    @JvmField val C: Boolean?, // EXOPLAYER_HLS_AVAILABLE
    @JvmField val D: String?, // EXOPLAYER_HLS_INFERRED_VERSION
    @JvmField val E: String?, // KOTLIN_VERSION
    @JvmField val F: Int?, // ANDROID_MIN_SDK
    @JvmField val G: Int?, // APP_STANDBY_BUCKET
    @JvmField val H: String?, // SDK_DATA_USAGE_INFO
    @JvmField val I: Connection?, // CONNECTION_ID and CONNECTION_START_TIME
    @JvmField val J: String?, // ACCESS_POINT_NAME
    @JvmField val K: Int?, // SIM_CARRIER_ID
    @JvmField val L: String?, // MEDIA3_VERSION
    @JvmField val M: Boolean?, // MEDIA3_DASH_AVAILABLE
    @JvmField val N: String?, // MEDIA3_DASH_INFERRED_VERSION
    @JvmField val O: Boolean?, // MEDIA3_HLS_AVAILABLE
    @JvmField val P: String?, // MEDIA3_HLS_INFERRED_VERSION
    @JvmField val Q: String?, // LAST_PUBLIC_IPS
) {

    /** The connection the record was taken on. */
    class Connection(
        @JvmField val a: String?, // CONNECTION_ID
        @JvmField val d: Long?, // CONNECTION_START_TIME
    )
}
