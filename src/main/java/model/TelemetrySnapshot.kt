package model

/** One telemetry reading of the SDK: identity and versions, then one section per source (null when that source gave nothing); TelemetryMapper flattens it into one row. */
class TelemetrySnapshot(
    @JvmField val a: Long?, // _id
    @JvmField val c: String?, // NAME
    @JvmField val f: Long?, // TIME
    @JvmField val g: Int?, // ANDROID_SDK
    @JvmField val h: Long?, // APP_VRS_CODE and CLIENT_VRS_CODE
    @JvmField val j: String?, // DC_VRS_CODE
    @JvmField val k: String?, // ANDROID_VRS
    @JvmField val l: Int?, // DB_VRS_CODE
    @JvmField val m: Int?, // REPORT_CONFIG_REVISION
    @JvmField val n: Int?, // REPORT_CONFIG_ID
    @JvmField val o: String?, // CONFIG_HASH
    @JvmField val p: String?, // COHORT_ID
    @JvmField val q: ServiceState?, // SS_* keys
    @JvmField val r: Permissions?, // PM_* keys
    @JvmField val s: Location?, // location keys
    @JvmField val t: LocationStatus?, // LOC_ENABLED
    @JvmField val u: Subscription?, // SB_* keys
    @JvmField val v: Telephony?, // telephony keys
    @JvmField val w: NetworkPreferences?, // data and network-mode settings
    @JvmField val x: String?, // CELLS_INFO
    @JvmField val y: Int?, // NETWORK_CONNECTION_TYPE
    @JvmField val z: AppStandby?, // standby and power keys
    @JvmField val A: String?, // EXPERIMENTAL
    @JvmField val B: Wifi?, // WF_* keys
    @JvmField val C: Dhcp?, // DHCP_* keys
    @JvmField val D: NetworkCapabilities?, // NC_* keys
    @JvmField val E: BatteryInfo?, // BT_* keys
    @JvmField val F: Gsm?, // GSM_* keys
    @JvmField val G: LteInfo?, // LTE_* keys
    @JvmField val H: CdmaInfo?, // CDMA_* keys
    @JvmField val I: WcdmaInfo?, // WCDMA_* keys
    @JvmField val J: SimInfo?, // SIM_* keys
    @JvmField val K: ScreenInfo?, // SCREEN_* keys
    @JvmField val L: EsimInfo?, // ESIM keys
    @JvmField val M: SignalStrengthInfo?, // signal strength keys
    @JvmField val N: DisplayNetworkInfo?, // DISPLAY_* keys
    @JvmField val O: EventInfo?, // LAST_PUBLIC_IP keys
    @JvmField val P: BundleData?, // DT_* keys
    @JvmField val Q: PhysicalChannelInfo?, // PHYSICAL_CHANNEL_* keys
    @JvmField val R: Long?, // ELAPSED_REAL_TIME
    @JvmField val S: Int?, // AUDIO_MODE
    @JvmField val T: DataSourceHolder?, // CONNECTION_* keys
    @JvmField val U: StorageInfo?, // DEVICE_STORAGE/RAM keys
    @JvmField val V: LightInfo?, // LIGHT keys
    @JvmField val W: Boolean?, // IS_CONNECTED
    @JvmField val X: String?, // NETWORK_STATE
    @JvmField val Y: String?, // NETWORK_DETAILED_STATE
) {

    /** The device's data and network-mode settings. */
    class NetworkPreferences(
        @JvmField val a: Boolean?, // DATA_ENABLED
        @JvmField val b: Int?, // PREFERRED_NETWORK_MODE
        @JvmField val c: Boolean?, // ADAPTIVE_CONNECTIVITY_ENABLED
        @JvmField val d: Boolean?, // IS_AIRPLANE_MODE_ON
        @JvmField val e: Boolean?, // IS_TETHERING
    )

    /** The serving network's state. */
    class ServiceState(
        @JvmField val a: Boolean, // SS_IS_MANUAL
        @JvmField val b: String?, // SS_OPERATOR_ALPHA_LNG
        @JvmField val c: String?, // SS_OPERATOR_NUM
        @JvmField val d: Boolean, // SS_ROAMING
        @JvmField val e: Int?, // SS_STATE
        @JvmField val f: Boolean?, // SS_IS_USING_CARRIER_AGGREGATION
        @JvmField val g: String?, // SS_STRING_VALUE
        @JvmField val h: String?, // SS_CELL_BANDWIDTHS
        @JvmField val i: Long?, // SS_UPDATE_TIME
        @JvmField val j: String?, // NETWORK_REGISTRATION_INFO
    )

    /** The state of each permission the SDK reads, as the permission mapper takes it. */
    class Permissions(
        @JvmField val a: Int?, // PM_READ_PHONE_STATE
        @JvmField val b: Int?, // PM_READ_BASIC_PHONE_STATE
        @JvmField val c: Int?, // PM_ACCESS_FINE_LOCATION
        @JvmField val d: Int?, // PM_ACCESS_COARSE_LOCATION
        @JvmField val e: Int?, // PM_ACCESS_BACKGROUND_LOCATION
        @JvmField val f: Int?, // PM_ACCESS_WIFI_STATE
        @JvmField val g: Int?, // PM_ACCESS_NETWORK_STATE
        @JvmField val h: Int?, // PM_RECEIVE_BOOT_COMPLETED
    )

    /** The last location fix. */
    class Location(
        @JvmField val a: Double?, // ALTITUDE
        @JvmField val b: Double?, // LATITUDE
        @JvmField val c: Double?, // LONGITUDE
        @JvmField val d: Float?, // LOC_ACCURACY
        @JvmField val e: Long?, // LOC_AGE
        @JvmField val f: Boolean?, // LOC_MOCKING_ENABLED
        @JvmField val g: Float?, // LOC_SPEED
        @JvmField val h: Long?, // LOC_TIME
        @JvmField val i: String?, // LOC_PROVIDER
        @JvmField val j: Double?, // LOC_MSL_ALTITUDE_METERS
        @JvmField val k: Float?, // LOC_MSL_ALTITUDE_ACCURACY_METERS
        @JvmField val l: Float?, // ALTITUDE_ACCURACY_METERS
    )

    /** Whether location is switched on. */
    class LocationStatus(
        @JvmField val a: Boolean?, // LOC_ENABLED
    )

    /** The active subscriptions and the default one for each use. */
    class Subscription(
        @JvmField val a: Int?, // SB_ACTIVE_COUNT
        @JvmField val b: Int?, // SB_ACTIVE_COUNT_MAX
        @JvmField val c: String?, // SB_CARRIER_NAME
        @JvmField val d: Int?, // SB_DATA_ROAMING
        @JvmField val e: String?, // SB_DISPLAY_NAME
        @JvmField val f: Int?, // SB_ID
        @JvmField val g: Boolean?, // SB_IS_DATA_SIM
        @JvmField val h: Boolean?, // SB_IS_DEFAULT_SIM
        @JvmField val i: Boolean?, // SB_IS_SMS_SIM
        @JvmField val j: Boolean?, // SB_IS_VOICE_SIM
        @JvmField val k: Boolean?, // SB_IS_ACTIVE_DATA_SIM
        @JvmField val l: String?, // SB_MCCMNC_LIST
        @JvmField val m: String?, // SB_NETWORK_ID
        @JvmField val n: Int?, // SB_SLOT_INDEX
        @JvmField val o: Int?, // SB_CARD_ID
        @JvmField val p: Boolean?, // SB_IS_EMBEDDED
        @JvmField val q: Int?, // SB_ACTIVE_DATA_ID
        @JvmField val r: Int?, // SB_DEFAULT_DATA_ID
        @JvmField val s: Int?, // SB_DEFAULT_ID
        @JvmField val t: Int?, // SB_DEFAULT_VOICE_ID
        @JvmField val u: Int?, // SB_DEFAULT_SMS_ID
    )

    /** What the telephony manager reports. */
    class Telephony(
        @JvmField val a: Int?, // CALL_STATE
        @JvmField val b: Int?, // DATA_ACTIVITY
        @JvmField val c: Int?, // DATA_STATE
        @JvmField val d: Boolean?, // IS_NETWORK_ROAMING
        @JvmField val e: String?, // NETWORK_ID
        @JvmField val f: String?, // NETWORK_ID_SIM
        @JvmField val g: String?, // NETWORK_NAME
        @JvmField val h: String?, // NETWORK_NAME_SIM
        @JvmField val i: Int?, // NETWORK_TYPE_INT
        @JvmField val j: Int?, // VOICE_NETWORK_TYPE_INT
        @JvmField val k: Int?, // ACTIVE_MODEM_COUNT
        @JvmField val l: Int?, // SUPPORTED_MODEM_COUNT
        @JvmField val m: Boolean?, // IS_DATA_CAPABLE
        @JvmField val n: Boolean?, // IS_DATA_CONNECTION_ALLOWED
        @JvmField val o: Int?, // DATA_DISABLED_REASONS
        @JvmField val p: Boolean?, // CAPABILITY_SLICING_SUPPORTED
        @JvmField val q: String?, // EQUIVALENT_HOME_PLMNS
        @JvmField val r: Boolean?, // IS_ACTIVE_NETWORK_METERED
        @JvmField val s: Int?, // RESTRICT_BACKGROUND_STATUS
        @JvmField val w: String?, // DNS_SERVERS
        @JvmField val x: String?, // PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE
        @JvmField val y: Boolean?, // IS_MOBILE_DATE_ENABLED_BY_USER
        @JvmField val z: Int?, // SUBSCRIPTION_ID
    )

    /** The app's standby and the device's power state. */
    class AppStandby(
        @JvmField val a: Boolean?, // FOREGROUND_APP_PROCESS
        @JvmField val b: Boolean?, // IS_DEVICE_IDLE
        @JvmField val c: Boolean?, // IS_POWER_SAVE_MODE
        @JvmField val d: Boolean?, // IS_APP_INACTIVE
        @JvmField val e: Int?, // APP_STANDBY_BUCKET
        @JvmField val f: Boolean?, // IS_IGNORING_BATTERY_OPTIMIZATIONS
    )

    /** The current Wi-Fi connection and the adapter's features. */
    class Wifi(
        @JvmField val a: String?, // WF_BSSID
        @JvmField val b: Int?, // WF_FREQ
        @JvmField val c: String?, // WF_SSID
        @JvmField val d: Boolean?, // WF_HIDDEN_SSID
        @JvmField val e: Int?, // WF_LINK_SPD
        @JvmField val f: Int?, // WF_RSSI
        @JvmField val g: String?, // WF_IP
        @JvmField val h: String?, // WF_SUPPLICANT_STATE
        @JvmField val i: String?, // WF_CAPABILITIES
        @JvmField val j: Int?, // WF_CENTER_FQ_0
        @JvmField val k: Int?, // WF_CENTER_FQ_1
        @JvmField val l: Int?, // WF_CHANNEL_WD
        @JvmField val m: Int?, // WF_FQ
        @JvmField val n: Boolean?, // WF_80211MC
        @JvmField val o: Boolean?, // WF_PASSPOINT
        @JvmField val p: Int?, // WF_LEVEL
        @JvmField val q: String?, // WF_OPERATOR_NAME
        @JvmField val r: String?, // WF_VENUE_NAME
        @JvmField val s: Long?, // WF_SCAN_AGE
        @JvmField val t: Boolean?, // WIFI_ON
        @JvmField val u: Int?, // WF_STANDARD
        @JvmField val v: Int?, // WF_SUBSCRIPTION_ID
        @JvmField val w: Int?, // WF_TX_LINK_SPEED_MBPS
        @JvmField val x: Int?, // WF_RX_LINK_SPEED_MBPS
        @JvmField val y: String?, // WF_PROVISIONER_CARRIER_NAME
        @JvmField val z: Int?, // WF_CURRENT_SECURITY_TYPE
        @JvmField val A: String?, // WF_INFO_STRING
        @JvmField val B: Long?, // WF_OBTAINING_IP_ADDRESS_DURATION
        @JvmField val C: Long?, // WF_AUTHENTICATION_DURATION
        @JvmField val D: String?, // LAST_WF_BSSID
        @JvmField val E: Long?, // LAST_WF_BSSID_TIMESTAMP
        @JvmField val F: String?, // LAST_WF_SSID
        @JvmField val G: Boolean?, // IS_AGGRESSIVE_ROAMING_MODE_SUPPORTED
        @JvmField val H: Boolean?, // IS_D2D_SUPPORTED_WHEN_INFRA_STA_DISABLED
        @JvmField val I: Boolean?, // IS_WEP_SUPPORTED
        @JvmField val J: Boolean?, // IS_WPA_PERSONAL_SUPPORTED
        @JvmField val K: String?, // WF_PASSPOINT_UNIQUE_ID
        @JvmField val L: Boolean?, // IS_80211AZ_NTB_RESPONDER
        @JvmField val M: Boolean?, // IS_TWT_RESPONDER
    )

    /** The DHCP lease of the Wi-Fi connection. */
    class Dhcp(
        @JvmField val a: String?, // DHCP_DNS1
        @JvmField val b: String?, // DHCP_DNS2
        @JvmField val c: String?, // DHCP_GATEWAY
        @JvmField val d: String?, // DHCP_IP
        @JvmField val e: Int?, // DHCP_LEASE_DUR
        @JvmField val f: String?, // DHCP_NETMASK
        @JvmField val g: String?, // DHCP_SERVER_ADDR
    )

    /** The active network's capabilities and transports. */
    class NetworkCapabilities(
        @JvmField val a: Boolean?, // NC_IS_CAPTIVE_PORTAL
        @JvmField val b: Boolean?, // NC_IS_CBS_AVAILABLE
        @JvmField val c: Boolean?, // NC_IS_DUN_AVAILABLE
        @JvmField val d: Boolean?, // NC_IS_EIMS_AVAILABLE
        @JvmField val e: Boolean?, // NC_IS_FOREGROUND_APPS
        @JvmField val f: Boolean?, // NC_IS_FOTA_AVAILABLE
        @JvmField val g: Boolean?, // NC_IS_IA_AVAILABLE
        @JvmField val h: Boolean?, // NC_IS_IMS_AVAILABLE
        @JvmField val i: Boolean?, // NC_IS_INTERNET_AVAILABLE
        @JvmField val j: Boolean?, // NC_IS_MMS_AVAILABLE
        @JvmField val k: Boolean?, // NC_IS_NOT_CONGESTED
        @JvmField val l: Boolean?, // NC_IS_NOT_METERED
        @JvmField val m: Boolean?, // NC_IS_NOT_RESTRICTED
        @JvmField val n: Boolean?, // NC_IS_NOT_ROAMING
        @JvmField val o: Boolean?, // NC_IS_NOT_SUSPENDED
        @JvmField val p: Boolean?, // NC_IS_NOT_VPN
        @JvmField val q: Boolean?, // NC_IS_RCS_AVAILABLE
        @JvmField val r: Boolean?, // NC_IS_SUPL_AVAILABLE
        @JvmField val s: Boolean?, // NC_IS_TRUSTED
        @JvmField val t: Boolean?, // NC_IS_VALIDATED
        @JvmField val u: Boolean?, // NC_IS_WIFI_P2P_AVAILABLE
        @JvmField val v: Boolean?, // NC_IS_XCAP_AVAILABLE
        @JvmField val w: Boolean?, // NC_IS_TRANSPORT_BLUETOOTH
        @JvmField val x: Boolean?, // NC_IS_TRANSPORT_CELLULAR
        @JvmField val y: Boolean?, // NC_IS_TRANSPORT_ETHERNET
        @JvmField val z: Boolean?, // NC_IS_TRANSPORT_LOWPAN
        @JvmField val A: Boolean?, // NC_IS_TRANSPORT_VPN
        @JvmField val B: Boolean?, // NC_IS_TRANSPORT_WIFI
        @JvmField val C: Boolean?, // NC_IS_TRANSPORT_WIFI_AWARE
        @JvmField val D: Int?, // NC_UPSTREAM_BANDWIDTH_KBPS
        @JvmField val E: Int?, // NC_DOWNSTREAM_BANDWIDTH_KBPS
        @JvmField val F: Boolean?, // NC_IS_NETWORK_ENTERPRISE
        @JvmField val G: Boolean?, // NC_IS_CONNECTED_TO_HEAD_UNIT
        @JvmField val H: String?, // NC_CAPABILITIES
        @JvmField val I: Boolean?, // NC_IS_LOCAL_NETWORK
        @JvmField val J: Boolean?, // NC_IS_SATELLITE
    )

    /** The GSM cell and its signal. */
    class Gsm(
        @JvmField val a: Int?, // GSM_CID
        @JvmField val b: Int?, // GSM_LAC
        @JvmField val c: String?, // GSM_MCC
        @JvmField val d: String?, // GSM_MNC
        @JvmField val e: Int?, // GSM_ARFCN
        @JvmField val f: Int?, // GSM_BSIC
        @JvmField val g: Int?, // CS_GSM_ASU
        @JvmField val h: Int?, // CS_GSM_DBM
        @JvmField val i: Int?, // CS_GSM_LEVEL
    )
}
