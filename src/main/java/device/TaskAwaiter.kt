package device

/** The device-info record: device, app and network identity, permissions, enabled SDK parts and hardware. */
class TaskAwaiter(
    @JvmField val a: String?, // MODEL
    @JvmField val b: String?, // MANUFACTURER
    @JvmField val c: String?, // MANUFACTURER_CODE
    @JvmField val d: Long?, // TOS_APP_VERSION_CODE
    @JvmField val e: Int?, // PHONE_TYPE
    @JvmField val f: String?, // TOS_NETWORK_ID
    @JvmField val g: String?, // TOS_NETWORK_ID_SIM
    @JvmField val h: Long?, // TOS_TIME
    @JvmField val i: String?, // CLIENT_CODE
    @JvmField val j: Long?, // DEVICE_ID_TIME
    @JvmField val k: String?, // TYPE_ALLOCATION_CODE
    @JvmField val m: String?, // PACKAGE_NAME
    @JvmField val n: Int?, // ANDROID_TARGET_SDK
    @JvmField val o: Int?, // PM_READ_PHONE_STATE
    @JvmField val p: Int?, // PM_READ_BASIC_PHONE_STATE
    @JvmField val q: Int?, // PM_ACCESS_FINE_LOCATION
    @JvmField val r: Int?, // PM_ACCESS_COARSE_LOCATION
    @JvmField val s: Int?, // PM_ACCESS_BACKGROUND_LOCATION
    @JvmField val t: Int?, // PM_ACCESS_WIFI_STATE
    @JvmField val u: Int?, // PM_ACCESS_NETWORK_STATE
    @JvmField val v: Int?, // PM_RECEIVE_BOOT_COMPLETED
    @JvmField val w: Boolean, // IS_CORE_ENABLED
    @JvmField val x: Boolean, // IS_SPEED_CELL_ENABLED
    @JvmField val y: Boolean, // IS_SPEED_WIFI_ENABLED
    @JvmField val z: String?, // TOS_SB_NETWORK_ID
    @JvmField val A: Int?, // TOS_GOOGLE_PLAY_SERVICES_VERSION
    @JvmField val B: Double?, // TOS_LATITUDE
    @JvmField val C: Double?, // TOS_LONGITUDE
    @JvmField val D: String?, // TOS_NETWORK_NAME
    @JvmField val E: String?, // TOS_NETWORK_NAME_SIM
    @JvmField val F: Int?, // PHONE_COUNT
    @JvmField val G: String?, // SOC_MANUFACTURER
    @JvmField val H: String?, // SOC_MODEL
    @JvmField val I: String?, // SKU
    @JvmField val J: String?, // ODM_SKU
    @JvmField val K: String?, // TAGS
    @JvmField val L: Long?, // DEVICE_RAM_TOTAL_BYTES
    @JvmField val M: Long?, // DEVICE_STORAGE_TOTAL_BYTES
    @JvmField val N: String?, // DEVICE_LANGUAGE
    @JvmField val O: String?, // DEVICE_COUNTRY_CODE
    @JvmField val P: String?, // DEVICE_USER_AGENT
    @JvmField val Q: Int?, // SCREEN_WIDTH_LANDSCAPE
    @JvmField val R: Int?, // SCREEN_HEIGHT_LANDSCAPE
    @JvmField val S: String?, // HARDWARE
    @JvmField val T: String?, // REGISTRATION_KEY
    @JvmField val U: Int?, // TIMEZONE_OFFSET_MS
    @JvmField val V: String?, // TIMEZONE_ID
)
