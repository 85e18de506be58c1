/*
 * Flattens collected device, network and app readings into flat key/value records. The
 * constructor's kind value picks one of three input types. The first two become a HashMap: a full
 * snapshot, or a shorter data-source summary. The third becomes a JSONObject device record. Nested
 * sections are spread into prefixed keys, booleans are stored as 1 or 0, and permission values
 * pass through the injected permissionMapper. The companion helpers each write one section of the
 * snapshot, and buildSnapshotMap calls them in a fixed sequence. An instance holds only its two
 * constructor values and builds a new map on every call.
 */
package app.telemetry

import device.TaskAwaiter
import json.JsonFields
import maps.MapWriter
import model.BatteryInfo
import model.BundleData
import model.CdmaInfo
import model.DataSourceHolder
import model.DisplayNetworkInfo
import model.EsimInfo
import model.EventInfo
import model.LightInfo
import model.LteInfo
import model.PhysicalChannelInfo
import model.ScreenInfo
import model.SignalStrengthInfo
import model.SimInfo
import model.StorageInfo
import model.TelemetrySnapshot
import model.ValueSupplier
import model.WcdmaInfo
import model.WcdmaInfo as _unusedWcdma
import org.json.JSONObject
import tasks.Mapper

/**
 * A Mapper that dispatches on kind to one of three builders; permissionMapper converts each raw
 * permission value before it is stored.
 */
class TelemetryMapper(
    val permissionMapper: Mapper,
    val kind: Int,
) : Mapper {
    // kind chooses which input type this mapper converts
    override fun map(input: Any?): Any? = when (kind) {
        // The cast throws if input is null or is not the type this kind expects, so callers must
        // pair each kind with the matching input type.
        0 -> buildSnapshotMap(input as TelemetrySnapshot)
        // Only 0 and 1 are matched explicitly; any other value, such as 2 or -1, falls through to
        // the JSONObject device-record path.
        1 -> buildDataSourceHolderMap(input as ValueSupplier)
        else -> buildEventInfoMap(input as TaskAwaiter)
    }

    /**
     * Builds the full snapshot map by reading each optional section once into a local and writing
     * its fields under a shared key prefix (SS_, SB_, WF_, DHCP_, NC_ and so on). When a section
     * is absent, every field in it is read as null through the safe-call chain.
     */
    private fun buildSnapshotMap(snapshot: TelemetrySnapshot): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        // Header values are assigned straight into the HashMap, so a null here is kept as a stored
        // null value. Fields below go through MapWriter.put, which decides what happens with null.
        map["_id"] = snapshot.a
        map["TIME"] = snapshot.f
        map["NAME"] = snapshot.c
        map["ANDROID_SDK"] = snapshot.g
        MapWriter.put(map, "ANDROID_VRS", snapshot.k)
        // One version value feeds both the app and client version keys, so the two always match in
        // the snapshot record.
        val appVersionCode = snapshot.h
        map["APP_VRS_CODE"] = appVersionCode
        map["CLIENT_VRS_CODE"] = appVersionCode
        map["APP_VRS_CODE"] = appVersionCode
        map["DC_VRS_CODE"] = snapshot.j
        map["DB_VRS_CODE"] = snapshot.l
        map["REPORT_CONFIG_REVISION"] = snapshot.m
        map["REPORT_CONFIG_ID"] = snapshot.n
        map["CONFIG_HASH"] = snapshot.o
        map["COHORT_ID"] = snapshot.p
        map["NETWORK_CONNECTION_TYPE"] = snapshot.y
        MapWriter.put(map, "CELLS_INFO", snapshot.x)
        // Network preference section; each of its flags is optional on its own as well as through
        // the section.
        val pref = snapshot.w
        // The boolean-to-int step turns true into 1, false into 0, and a null flag or a missing
        // section into null, never 0.
        MapWriter.put(map, "DATA_ENABLED", pref?.a?.let { if (it) 1 else 0 })
        MapWriter.put(map, "PREFERRED_NETWORK_MODE", pref?.b)
        MapWriter.put(map, "ADAPTIVE_CONNECTIVITY_ENABLED", pref?.c?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_AIRPLANE_MODE_ON", pref?.d?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_TETHERING", pref?.e?.let { if (it) 1 else 0 })
        val ss = snapshot.q
        // Unlike f below, a and d are read without a safe call, so these two keys are null only
        // when the whole ss section is missing.
        MapWriter.put(map, "SS_IS_MANUAL", ss?.let { if (it.a) 1 else 0 })
        MapWriter.put(map, "SS_OPERATOR_ALPHA_LNG", ss?.b)
        MapWriter.put(map, "SS_OPERATOR_NUM", ss?.c)
        MapWriter.put(map, "SS_ROAMING", ss?.let { if (it.d) 1 else 0 })
        MapWriter.put(map, "SS_STATE", ss?.e)
        MapWriter.put(map, "SS_IS_USING_CARRIER_AGGREGATION", ss?.f?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SS_STRING_VALUE", ss?.g)
        MapWriter.put(map, "SS_CELL_BANDWIDTHS", ss?.h)
        MapWriter.put(map, "SS_UPDATE_TIME", ss?.i)
        MapWriter.put(map, "NETWORK_REGISTRATION_INFO", ss?.j)
        // Permission keys are written only when the section exists. Each mapper result is stored
        // directly, so a null result becomes a stored null value.
        val perms = snapshot.r
        if (perms != null) {
            // Order matters for readers of this record: eight fixed keys, each from one permission
            // field, a through h.
            map["PM_READ_PHONE_STATE"] = permissionMapper.map(perms.a)
            map["PM_READ_BASIC_PHONE_STATE"] = permissionMapper.map(perms.b)
            map["PM_ACCESS_FINE_LOCATION"] = permissionMapper.map(perms.c)
            map["PM_ACCESS_COARSE_LOCATION"] = permissionMapper.map(perms.d)
            map["PM_ACCESS_BACKGROUND_LOCATION"] = permissionMapper.map(perms.e)
            map["PM_ACCESS_WIFI_STATE"] = permissionMapper.map(perms.f)
            map["PM_ACCESS_NETWORK_STATE"] = permissionMapper.map(perms.g)
            map["PM_RECEIVE_BOOT_COMPLETED"] = permissionMapper.map(perms.h)
        }
        val loc = snapshot.s
        // The location keys are written only when both latitude (b) and longitude (c) are present.
        // For example, a fix with altitude but no longitude writes none of the twelve keys, not
        // even ALTITUDE.
        if (loc != null && loc.b != null && loc.c != null) {
            MapWriter.put(map, "ALTITUDE", loc.a)
            MapWriter.put(map, "LATITUDE", loc.b)
            MapWriter.put(map, "LONGITUDE", loc.c)
            MapWriter.put(map, "LOC_ACCURACY", loc.d)
            MapWriter.put(map, "LOC_AGE", loc.e)
            MapWriter.put(map, "LOC_MOCKING_ENABLED", loc.f?.let { if (it) 1 else 0 })
            MapWriter.put(map, "LOC_SPEED", loc.g)
            MapWriter.put(map, "LOC_TIME", loc.h)
            MapWriter.put(map, "LOC_PROVIDER", loc.i)
            MapWriter.put(map, "LOC_MSL_ALTITUDE_METERS", loc.j)
            MapWriter.put(map, "LOC_MSL_ALTITUDE_ACCURACY_METERS", loc.k)
            MapWriter.put(map, "ALTITUDE_ACCURACY_METERS", loc.l)
        }
        // The location-enabled flag has its own section, so it can be reported even when the
        // coordinates above were skipped.
        val status = snapshot.t
        if (status != null) {
            MapWriter.put(map, "LOC_ENABLED", status.a?.let { if (it) 1 else 0 })
        }
        // Subscription section. Its field letters do not follow key order: SB_DEFAULT_ID comes
        // from s and SB_DEFAULT_DATA_ID from r.
        val si = snapshot.u
        MapWriter.put(map, "SB_ACTIVE_COUNT", si?.a)
        MapWriter.put(map, "SB_ACTIVE_COUNT_MAX", si?.b)
        MapWriter.put(map, "SB_CARRIER_NAME", si?.c)
        MapWriter.put(map, "SB_DATA_ROAMING", si?.d)
        MapWriter.put(map, "SB_DISPLAY_NAME", si?.e)
        MapWriter.put(map, "SB_ID", si?.f)
        MapWriter.put(map, "SB_IS_DATA_SIM", si?.g?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_IS_DEFAULT_SIM", si?.h?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_IS_SMS_SIM", si?.i?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_IS_VOICE_SIM", si?.j?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_IS_ACTIVE_DATA_SIM", si?.k?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_MCCMNC_LIST", si?.l)
        MapWriter.put(map, "SB_NETWORK_ID", si?.m)
        MapWriter.put(map, "SB_SLOT_INDEX", si?.n)
        MapWriter.put(map, "SB_CARD_ID", si?.o)
        MapWriter.put(map, "SB_IS_EMBEDDED", si?.p?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SB_ACTIVE_DATA_ID", si?.q)
        MapWriter.put(map, "SB_DEFAULT_ID", si?.s)
        MapWriter.put(map, "SB_DEFAULT_DATA_ID", si?.r)
        MapWriter.put(map, "SB_DEFAULT_VOICE_ID", si?.t)
        MapWriter.put(map, "SB_DEFAULT_SMS_ID", si?.u)
        // Telephony section. CAPABILITY_SLICING_SUPPORTED reads p out of sequence, between d and
        // e.
        val tp = snapshot.v
        MapWriter.put(map, "CALL_STATE", tp?.a)
        MapWriter.put(map, "DATA_ACTIVITY", tp?.b)
        MapWriter.put(map, "DATA_STATE", tp?.c)
        // A missing tp section or a null d gives null for this key.
        MapWriter.put(map, "IS_NETWORK_ROAMING", tp?.d?.let { if (it) 1 else 0 })
        MapWriter.put(map, "CAPABILITY_SLICING_SUPPORTED", tp?.p?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NETWORK_ID", tp?.e)
        MapWriter.put(map, "NETWORK_ID_SIM", tp?.f)
        MapWriter.put(map, "NETWORK_NAME", tp?.g)
        MapWriter.put(map, "NETWORK_NAME_SIM", tp?.h)
        MapWriter.put(map, "NETWORK_TYPE_INT", tp?.i)
        MapWriter.put(map, "VOICE_NETWORK_TYPE_INT", tp?.j)
        MapWriter.put(map, "ACTIVE_MODEM_COUNT", tp?.k)
        MapWriter.put(map, "SUPPORTED_MODEM_COUNT", tp?.l)
        MapWriter.put(map, "IS_DATA_CAPABLE", tp?.m?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_DATA_CONNECTION_ALLOWED", tp?.n?.let { if (it) 1 else 0 })
        MapWriter.put(map, "DATA_DISABLED_REASONS", tp?.o)
        MapWriter.put(map, "EQUIVALENT_HOME_PLMNS", tp?.q)
        MapWriter.put(map, "IS_ACTIVE_NETWORK_METERED", tp?.r?.let { if (it) 1 else 0 })
        MapWriter.put(map, "RESTRICT_BACKGROUND_STATUS", tp?.s)
        MapWriter.put(map, "DNS_SERVERS", tp?.w)
        MapWriter.put(map, "PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE", tp?.x)
        MapWriter.put(map, "IS_MOBILE_DATE_ENABLED_BY_USER", tp?.y?.let { if (it) 1 else 0 })
        MapWriter.put(map, "SUBSCRIPTION_ID", tp?.z)
        // Standby and power section. IS_APP_INACTIVE comes from d even though it is written first.
        val appStandby = snapshot.z
        MapWriter.put(map, "IS_APP_INACTIVE", appStandby?.d?.let { if (it) 1 else 0 })
        MapWriter.put(map, "FOREGROUND_APP_PROCESS", appStandby?.a?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_DEVICE_IDLE", appStandby?.b?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_POWER_SAVE_MODE", appStandby?.c?.let { if (it) 1 else 0 })
        MapWriter.put(map, "APP_STANDBY_BUCKET", appStandby?.e)
        MapWriter.put(map, "IS_IGNORING_BATTERY_OPTIMIZATIONS", appStandby?.f?.let { if (it) 1 else 0 })
        // Written as a whole value, with no splitting into sub-keys.
        MapWriter.put(map, "EXPERIMENTAL", snapshot.A)
        // Wi-Fi section, covering the current connection and LAST_WF_* values for the previous
        // network. The capability flags G–M are converted to 1 or 0, and null stays null.
        val wifi = snapshot.B
        MapWriter.put(map, "WF_BSSID", wifi?.a)
        MapWriter.put(map, "WF_FREQ", wifi?.b)
        MapWriter.put(map, "WF_SSID", wifi?.c)
        MapWriter.put(map, "WF_HIDDEN_SSID", wifi?.d?.let { if (it) 1 else 0 })
        MapWriter.put(map, "WF_LINK_SPD", wifi?.e)
        MapWriter.put(map, "WF_RSSI", wifi?.f)
        MapWriter.put(map, "WF_IP", wifi?.g)
        MapWriter.put(map, "WF_SUPPLICANT_STATE", wifi?.h)
        MapWriter.put(map, "WF_CAPABILITIES", wifi?.i)
        MapWriter.put(map, "WF_CENTER_FQ_0", wifi?.j)
        MapWriter.put(map, "WF_CENTER_FQ_1", wifi?.k)
        MapWriter.put(map, "WF_CHANNEL_WD", wifi?.l)
        MapWriter.put(map, "WF_FQ", wifi?.m)
        MapWriter.put(map, "WF_80211MC", wifi?.n?.let { if (it) 1 else 0 })
        MapWriter.put(map, "WF_PASSPOINT", wifi?.o?.let { if (it) 1 else 0 })
        MapWriter.put(map, "WF_LEVEL", wifi?.p)
        MapWriter.put(map, "WF_OPERATOR_NAME", wifi?.q)
        MapWriter.put(map, "WF_VENUE_NAME", wifi?.r)
        MapWriter.put(map, "WF_SCAN_AGE", wifi?.s)
        MapWriter.put(map, "WIFI_ON", wifi?.t?.let { if (it) 1 else 0 })
        MapWriter.put(map, "WF_STANDARD", wifi?.u)
        MapWriter.put(map, "WF_SUBSCRIPTION_ID", wifi?.v)
        MapWriter.put(map, "WF_TX_LINK_SPEED_MBPS", wifi?.w)
        MapWriter.put(map, "WF_RX_LINK_SPEED_MBPS", wifi?.x)
        MapWriter.put(map, "WF_PROVISIONER_CARRIER_NAME", wifi?.y)
        MapWriter.put(map, "WF_CURRENT_SECURITY_TYPE", wifi?.z)
        MapWriter.put(map, "WF_INFO_STRING", wifi?.A)
        MapWriter.put(map, "WF_OBTAINING_IP_ADDRESS_DURATION", wifi?.B)
        MapWriter.put(map, "WF_AUTHENTICATION_DURATION", wifi?.C)
        MapWriter.put(map, "WF_PASSPOINT_UNIQUE_ID", wifi?.K)
        MapWriter.put(map, "LAST_WF_BSSID", wifi?.D)
        MapWriter.put(map, "LAST_WF_BSSID_TIMESTAMP", wifi?.E)
        MapWriter.put(map, "LAST_WF_SSID", wifi?.F)
        MapWriter.put(map, "IS_AGGRESSIVE_ROAMING_MODE_SUPPORTED", wifi?.G?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_D2D_SUPPORTED_WHEN_INFRA_STA_DISABLED", wifi?.H?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_WEP_SUPPORTED", wifi?.I?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_WPA_PERSONAL_SUPPORTED", wifi?.J?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_80211AZ_NTB_RESPONDER", wifi?.L?.let { if (it) 1 else 0 })
        MapWriter.put(map, "IS_TWT_RESPONDER", wifi?.M?.let { if (it) 1 else 0 })
        // DHCP section; all seven values are passed on unchanged.
        val dhcp = snapshot.C
        MapWriter.put(map, "DHCP_DNS1", dhcp?.a)
        MapWriter.put(map, "DHCP_DNS2", dhcp?.b)
        MapWriter.put(map, "DHCP_GATEWAY", dhcp?.c)
        MapWriter.put(map, "DHCP_IP", dhcp?.d)
        MapWriter.put(map, "DHCP_LEASE_DUR", dhcp?.e)
        MapWriter.put(map, "DHCP_NETMASK", dhcp?.f)
        MapWriter.put(map, "DHCP_SERVER_ADDR", dhcp?.g)
        // Network-capability section. Almost every field is a flag turned into 1 or 0. Only D, E
        // (bandwidths) and H (capabilities) are passed on as-is.
        val nc = snapshot.D
        MapWriter.put(map, "NC_IS_CAPTIVE_PORTAL", nc?.a?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_CBS_AVAILABLE", nc?.b?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_DUN_AVAILABLE", nc?.c?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_EIMS_AVAILABLE", nc?.d?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_FOREGROUND_APPS", nc?.e?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_FOTA_AVAILABLE", nc?.f?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_IA_AVAILABLE", nc?.g?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_IMS_AVAILABLE", nc?.h?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_INTERNET_AVAILABLE", nc?.i?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_MMS_AVAILABLE", nc?.j?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_RCS_AVAILABLE", nc?.q?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_SUPL_AVAILABLE", nc?.r?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_WIFI_P2P_AVAILABLE", nc?.u?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_XCAP_AVAILABLE", nc?.v?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_CONGESTED", nc?.k?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_METERED", nc?.l?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_RESTRICTED", nc?.m?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_ROAMING", nc?.n?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_SUSPENDED", nc?.o?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_NOT_VPN", nc?.p?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRUSTED", nc?.s?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_VALIDATED", nc?.t?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_BLUETOOTH", nc?.w?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_CELLULAR", nc?.x?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_ETHERNET", nc?.y?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_LOWPAN", nc?.z?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_VPN", nc?.A?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_WIFI", nc?.B?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_TRANSPORT_WIFI_AWARE", nc?.C?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.D)
        MapWriter.put(map, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.E)
        MapWriter.put(map, "NC_IS_NETWORK_ENTERPRISE", nc?.F?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_CONNECTED_TO_HEAD_UNIT", nc?.G?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_CAPABILITIES", nc?.H)
        MapWriter.put(map, "NC_IS_LOCAL_NETWORK", nc?.I?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NC_IS_SATELLITE", nc?.J?.let { if (it) 1 else 0 })
        // Battery keys are delegated to a companion helper, which receives the same map and adds
        // to it.
        putBatteryFields(snapshot.E, map)
        // GSM cell identity and signal keys are written inline here. GSM_SIGNAL_STRENGTH and
        // GSM_BIT_ERROR_RATE come later, from putGsmSignalFields.
        val gsm = snapshot.F
        MapWriter.put(map, "GSM_CID", gsm?.a)
        MapWriter.put(map, "GSM_LAC", gsm?.b)
        MapWriter.put(map, "GSM_MCC", gsm?.c)
        MapWriter.put(map, "GSM_MNC", gsm?.d)
        MapWriter.put(map, "GSM_ARFCN", gsm?.e)
        MapWriter.put(map, "GSM_BSIC", gsm?.f)
        MapWriter.put(map, "CS_GSM_ASU", gsm?.g)
        MapWriter.put(map, "CS_GSM_DBM", gsm?.h)
        MapWriter.put(map, "CS_GSM_LEVEL", gsm?.i)
        // The remaining sections are each delegated to a helper. Every helper takes a nullable
        // section and adds its fixed keys to this same map.
        putLteFields(snapshot.G, map)
        putCdmaFields(snapshot.H, map)
        putWcdmaFields(snapshot.I, map)
        putSimFields(snapshot.J, map)
        putScreenFields(snapshot.K, map)
        putEsimFields(snapshot.L, map)
        putGsmSignalFields(snapshot.M, map)
        putDisplayNetworkFields(snapshot.N, map)
        putPublicIpFields(snapshot.O, map)
        putDataTrafficFields(snapshot.P, map)
        putPhysicalChannelFields(snapshot.Q, map)
        // Plain values taken straight from the snapshot, with no section wrapper.
        MapWriter.put(map, "ELAPSED_REAL_TIME", snapshot.R)
        MapWriter.put(map, "AUDIO_MODE", snapshot.S)
        putConnectionFields(snapshot.T, map)
        putStorageFields(snapshot.U, map)
        putLightFields(snapshot.V, map)
        // Connected state as 1 or 0, or null when unknown.
        MapWriter.put(map, "IS_CONNECTED", snapshot.W?.let { if (it) 1 else 0 })
        MapWriter.put(map, "NETWORK_STATE", snapshot.X)
        MapWriter.put(map, "NETWORK_DETAILED_STATE", snapshot.Y)
        // Returned as the concrete HashMap; map() exposes it only as Any?.
        return map
    }

    /**
     * Builds the shorter data-source record. It repeats the snapshot's header and permission keys
     * and adds library availability, version and connection details.
     */
    private fun buildDataSourceHolderMap(holder: ValueSupplier): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        // Header keys are assigned directly, so a null field is stored as a null value rather than
        // going through MapWriter.
        map["_id"] = holder.a
        map["NAME"] = holder.c
        map["COHORT_ID"] = holder.m
        map["APP_VRS_CODE"] = holder.g
        map["DC_VRS_CODE"] = holder.h
        map["DB_VRS_CODE"] = holder.i
        map["ANDROID_VRS"] = holder.j
        map["ANDROID_SDK"] = holder.k
        map["CLIENT_VRS_CODE"] = holder.l
        map["REPORT_CONFIG_REVISION"] = holder.n
        map["REPORT_CONFIG_ID"] = holder.o
        map["CONFIG_HASH"] = holder.p
        map["TIME"] = holder.f
        // q is read as a plain Boolean, so this key is always 0 or 1, never null.
        map["NETWORK_ROAMING"] = if (holder.q) 1 else 0
        // Same eight permission keys as the snapshot. Here they are written unconditionally, since
        // the holder carries them as direct fields.
        map["PM_READ_PHONE_STATE"] = permissionMapper.map(holder.r)
        map["PM_READ_BASIC_PHONE_STATE"] = permissionMapper.map(holder.s)
        map["PM_ACCESS_FINE_LOCATION"] = permissionMapper.map(holder.t)
        map["PM_ACCESS_COARSE_LOCATION"] = permissionMapper.map(holder.u)
        map["PM_ACCESS_BACKGROUND_LOCATION"] = permissionMapper.map(holder.v)
        map["PM_ACCESS_WIFI_STATE"] = permissionMapper.map(holder.w)
        map["PM_ACCESS_NETWORK_STATE"] = permissionMapper.map(holder.x)
        map["PM_RECEIVE_BOOT_COMPLETED"] = permissionMapper.map(holder.y)
        // Version fields go through putVersion, and flags and other values go through put. How a
        // version is formatted is left to MapWriter.
        MapWriter.putVersion(map, "EXOPLAYER_VERSION", holder.z)
        // Availability flags are converted to 1 or 0; a null flag stays null.
        MapWriter.put(map, "EXOPLAYER_DASH_AVAILABLE", holder.A?.let { if (it) 1 else 0 })
        MapWriter.putVersion(map, "EXOPLAYER_DASH_INFERRED_VERSION", holder.B)
        MapWriter.put(map, "EXOPLAYER_HLS_AVAILABLE", holder.C?.let { if (it) 1 else 0 })
        MapWriter.putVersion(map, "EXOPLAYER_HLS_INFERRED_VERSION", holder.D)
        MapWriter.put(map, "KOTLIN_VERSION", holder.E)
        MapWriter.put(map, "ANDROID_MIN_SDK", holder.F)
        MapWriter.put(map, "APP_STANDBY_BUCKET", holder.G)
        MapWriter.put(map, "SDK_DATA_USAGE_INFO", holder.H)
        // Only two values are taken from the connection section; the key names match those written
        // by putConnectionFields.
        val connection = holder.I
        MapWriter.put(map, "CONNECTION_ID", connection?.a)
        MapWriter.put(map, "CONNECTION_START_TIME", connection?.d)
        MapWriter.put(map, "ACCESS_POINT_NAME", holder.J)
        MapWriter.put(map, "SIM_CARRIER_ID", holder.K)
        MapWriter.putVersion(map, "MEDIA3_VERSION", holder.L)
        MapWriter.put(map, "MEDIA3_DASH_AVAILABLE", holder.M?.let { if (it) 1 else 0 })
        MapWriter.putVersion(map, "MEDIA3_DASH_INFERRED_VERSION", holder.N)
        MapWriter.put(map, "MEDIA3_HLS_AVAILABLE", holder.O?.let { if (it) 1 else 0 })
        MapWriter.putVersion(map, "MEDIA3_HLS_INFERRED_VERSION", holder.P)
        // Written as a single value under the plural key. The snapshot path fills this key from
        // putPublicIpFields instead.
        MapWriter.put(map, "LAST_PUBLIC_IPS", holder.Q)
        return map
    }

    /**
     * Builds the device/event record as a JSONObject. Values written with map.put are required
     * keys. Those written with JsonFields.putOptional depend on how that helper treats null.
     */
    private fun buildEventInfoMap(holder: TaskAwaiter): JSONObject {
        // A JSONObject rather than a HashMap, so this record follows org.json rules. For example,
        // put with a null value removes the key instead of storing null.
        val map = JSONObject()
        map.put("MODEL", holder.a)
        map.put("MANUFACTURER", holder.b)
        map.put("TOS_APP_VERSION_CODE", holder.d)
        map.put("PHONE_TYPE", holder.e)
        map.put("TOS_TIME", holder.h)
        map.put("CLIENT_CODE", holder.i)
        map.put("DEVICE_ID_TIME", holder.j)
        map.put("PACKAGE_NAME", holder.m)
        map.put("ANDROID_TARGET_SDK", holder.n)
        // Optional fields go through JsonFields.putOptional, while required fields use put
        // directly.
        JsonFields.putOptional(map, "MANUFACTURER_CODE", holder.c)
        JsonFields.putOptional(map, "TOS_NETWORK_ID", holder.f)
        JsonFields.putOptional(map, "TOS_NETWORK_ID_SIM", holder.g)
        JsonFields.putOptional(map, "TYPE_ALLOCATION_CODE", holder.k)
        // The mapper result must be a Number. A null or non-numeric result makes the cast throw
        // and aborts the whole record. toInt drops any fraction, so 2.0 gives 2.
        map.put("PM_READ_PHONE_STATE", (permissionMapper.map(holder.o) as Number).toInt())
        map.put("PM_READ_BASIC_PHONE_STATE", (permissionMapper.map(holder.p) as Number).toInt())
        map.put("PM_ACCESS_FINE_LOCATION", (permissionMapper.map(holder.q) as Number).toInt())
        map.put("PM_ACCESS_COARSE_LOCATION", (permissionMapper.map(holder.r) as Number).toInt())
        map.put("PM_ACCESS_BACKGROUND_LOCATION", (permissionMapper.map(holder.s) as Number).toInt())
        map.put("PM_ACCESS_WIFI_STATE", (permissionMapper.map(holder.t) as Number).toInt())
        map.put("PM_ACCESS_NETWORK_STATE", (permissionMapper.map(holder.u) as Number).toInt())
        map.put("PM_RECEIVE_BOOT_COMPLETED", (permissionMapper.map(holder.v) as Number).toInt())
        // These three holder flags are plain Booleans, written as 1 or 0.
        map.put("IS_CORE_ENABLED", if (holder.w) 1 else 0)
        map.put("IS_SPEED_CELL_ENABLED", if (holder.x) 1 else 0)
        map.put("IS_SPEED_WIFI_ENABLED", if (holder.y) 1 else 0)
        map.put("TOS_GOOGLE_PLAY_SERVICES_VERSION", holder.A)
        JsonFields.putOptional(map, "TOS_SB_NETWORK_ID", holder.z)
        JsonFields.putOptional(map, "TOS_NETWORK_NAME", holder.D)
        JsonFields.putOptional(map, "TOS_NETWORK_NAME_SIM", holder.E)
        JsonFields.putOptional(map, "TOS_LATITUDE", holder.B)
        JsonFields.putOptional(map, "TOS_LONGITUDE", holder.C)
        // A missing phone count is passed on as null, like the other optional keys.
        JsonFields.putOptional(map, "PHONE_COUNT", holder.F?.toInt())
        // A fixed number written on every record, whatever the holder contains.
        map.put("SDK_GENERATION", 4)
        JsonFields.putOptional(map, "SOC_MANUFACTURER", holder.G)
        JsonFields.putOptional(map, "SOC_MODEL", holder.H)
        JsonFields.putOptional(map, "SKU", holder.I)
        JsonFields.putOptional(map, "ODM_SKU", holder.J)
        JsonFields.putOptional(map, "TAGS", holder.K)
        JsonFields.putOptional(map, "DEVICE_RAM_TOTAL_BYTES", holder.L)
        JsonFields.putOptional(map, "DEVICE_STORAGE_TOTAL_BYTES", holder.M)
        JsonFields.putOptional(map, "DEVICE_LANGUAGE", holder.N)
        JsonFields.putOptional(map, "DEVICE_COUNTRY_CODE", holder.O)
        JsonFields.putOptional(map, "DEVICE_USER_AGENT", holder.P)
        JsonFields.putOptional(map, "SCREEN_WIDTH_LANDSCAPE", holder.Q)
        JsonFields.putOptional(map, "SCREEN_HEIGHT_LANDSCAPE", holder.R)
        JsonFields.putOptional(map, "HARDWARE", holder.S)
        // Two more fixed numbers, written the same way regardless of input.
        map.put("SDK_PROCESS", 0)
        map.put("SDK_PID", 16)
        JsonFields.putOptional(map, "REGISTRATION_KEY", holder.T)
        // putLiteral writes a fixed string here, where the other keys take a holder field.
        JsonFields.putLiteral(map, "SDK_PACKAGE_NAME", "com.example.sdk")
        JsonFields.putOptional(map, "TIMEZONE_OFFSET_MS", holder.U)
        // Unlike the neighbouring optional keys, TIMEZONE_ID goes through putLiteral with a holder
        // value.
        JsonFields.putLiteral(map, "TIMEZONE_ID", holder.V)
        return map
    }

    companion object {
        @JvmStatic
        fun putBatteryFields(battery: BatteryInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "BT_LEVEL", battery?.a)
            MapWriter.put(map, "BT_SCALE", battery?.b)
            MapWriter.put(map, "BT_HEALTH", battery?.g)
            MapWriter.put(map, "BT_PLUGGED", battery?.c)
            MapWriter.put(map, "BT_STATUS", battery?.d)
            MapWriter.put(map, "BT_TECH", battery?.e)
            MapWriter.put(map, "BT_TEMP", battery?.f)
            MapWriter.put(map, "BT_VOLT", battery?.h)
            MapWriter.put(map, "BT_PRESENT", battery?.i?.let { if (it) 1 else 0 })
            MapWriter.put(map, "BT_CURRENT_AVERAGE", battery?.j)
            MapWriter.put(map, "BT_CURRENT_NOW", battery?.k)
            MapWriter.put(map, "BT_CHARGE_COUNTER", battery?.l)
            MapWriter.put(map, "BT_ENERGY_COUNTER", battery?.m)
            MapWriter.put(map, "BT_CHARGING_CYCLE_COUNT", battery?.n)
        }

        @JvmStatic
        fun putCdmaFields(cdma: CdmaInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "CDMA_BSID", cdma?.a)
            MapWriter.put(map, "CDMA_SYS_ID", cdma?.b)
            MapWriter.put(map, "CDMA_NET_ID", cdma?.c)
            MapWriter.put(map, "CDMA_LAT", cdma?.d)
            MapWriter.put(map, "CDMA_LNG", cdma?.e)
            MapWriter.put(map, "CS_CDMA_ASU", cdma?.f)
            MapWriter.put(map, "CS_CDMA_DBM", cdma?.g)
            MapWriter.put(map, "CS_CDMA_ECIO", cdma?.h)
            MapWriter.put(map, "CS_CDMA_LEVEL", cdma?.i)
            MapWriter.put(map, "CS_EVDO_DBM", cdma?.j)
            MapWriter.put(map, "CS_EVDO_ECIO", cdma?.k)
            MapWriter.put(map, "CS_EVDO_LEVEL", cdma?.l)
            MapWriter.put(map, "CS_EVDO_SNR", cdma?.m)
        }

        @JvmStatic
        fun putLteFields(lte: LteInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "LTE_CI", lte?.a)
            MapWriter.put(map, "LTE_PCI", lte?.b)
            MapWriter.put(map, "LTE_TAC", lte?.c)
            MapWriter.put(map, "LTE_MCC", lte?.e)
            MapWriter.put(map, "LTE_MNC", lte?.d)
            MapWriter.put(map, "LTE_EARFCN", lte?.f)
            MapWriter.put(map, "CS_LTE_ASU", lte?.g)
            MapWriter.put(map, "CS_LTE_RSRQ", lte?.j)
            MapWriter.put(map, "CS_LTE_RSSNR", lte?.k)
            MapWriter.put(map, "CS_LTE_DBM", lte?.h)
            MapWriter.put(map, "CS_LTE_LEVEL", lte?.i)
            MapWriter.put(map, "CS_LTE_TIMING_ADVANCE", lte?.l)
            MapWriter.put(map, "LTE_CI_CONNECTION_STATUS", lte?.m)
        }

        @JvmStatic
        fun putWcdmaFields(wcdma: WcdmaInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "WCDMA_CID", wcdma?.a)
            MapWriter.put(map, "WCDMA_LAC", wcdma?.b)
            MapWriter.put(map, "WCDMA_MCC", wcdma?.c)
            MapWriter.put(map, "WCDMA_MNC", wcdma?.d)
            MapWriter.put(map, "WCDMA_PSC", wcdma?.e)
            MapWriter.put(map, "WCDMA_UARFCN", wcdma?.f)
            MapWriter.put(map, "CS_WCDMA_ASU", wcdma?.g)
            MapWriter.put(map, "CS_WCDMA_DBM", wcdma?.h)
            MapWriter.put(map, "CS_WCDMA_LEVEL", wcdma?.i)
        }

        @JvmStatic
        fun putDataTrafficFields(traffic: BundleData?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "DT_DELTA_TX_BYTES_WIFI", traffic?.a)
            MapWriter.put(map, "DT_DELTA_RX_BYTES_WIFI", traffic?.b)
            MapWriter.put(map, "DT_DELTA_TX_BYTES_CELL", traffic?.c)
            MapWriter.put(map, "DT_DELTA_RX_BYTES_CELL", traffic?.d)
            MapWriter.put(map, "DT_DELTA_INTERVAL", traffic?.e)
            MapWriter.put(map, "DT_DELTA_TX_DROPS_WIFI", traffic?.f)
            MapWriter.put(map, "DT_DELTA_TX_PACKETS_WIFI", traffic?.g)
            MapWriter.put(map, "DT_DELTA_TX_DROPS_CELL", traffic?.h)
            MapWriter.put(map, "DT_DELTA_TX_PACKETS_CELL", traffic?.i)
            MapWriter.put(map, "DT_DELTA_RX_DROPS_WIFI", traffic?.j)
            MapWriter.put(map, "DT_DELTA_RX_PACKETS_WIFI", traffic?.k)
            MapWriter.put(map, "DT_DELTA_RX_DROPS_CELL", traffic?.l)
            MapWriter.put(map, "DT_DELTA_RX_PACKETS_CELL", traffic?.m)
            MapWriter.put(map, "DT_TOT_TX_DROPS_WIFI", traffic?.n)
            MapWriter.put(map, "DT_TOT_TX_PACKETS_WIFI", traffic?.o)
            MapWriter.put(map, "DT_TOT_TX_DROPS_CELL", traffic?.p)
            MapWriter.put(map, "DT_TOT_TX_PACKETS_CELL", traffic?.q)
            MapWriter.put(map, "DT_TOT_RX_DROPS_WIFI", traffic?.r)
            MapWriter.put(map, "DT_TOT_RX_PACKETS_WIFI", traffic?.s)
            MapWriter.put(map, "DT_TOT_RX_DROPS_CELL", traffic?.t)
            MapWriter.put(map, "DT_TOT_RX_PACKETS_CELL", traffic?.u)
            MapWriter.put(map, "DT_TOT_RX_BYTES_CELL", traffic?.v)
            MapWriter.put(map, "DT_TOT_RX_BYTES_WIFI", traffic?.w)
            MapWriter.put(map, "DT_TOT_TX_BYTES_CELL", traffic?.x)
            MapWriter.put(map, "DT_TOT_TX_BYTES_WIFI", traffic?.y)
        }

        @JvmStatic
        fun putConnectionFields(connection: DataSourceHolder?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "CONNECTION_ID", connection?.a)
            MapWriter.put(map, "CONNECTION_START_TIME", connection?.b)
        }

        @JvmStatic
        fun putStorageFields(storage: StorageInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "DEVICE_STORAGE_FREE_BYTES", storage?.a)
            MapWriter.put(map, "DEVICE_STORAGE_USED_BYTES", storage?.b)
            MapWriter.put(map, "DEVICE_RAM_FREE_BYTES", storage?.c)
            MapWriter.put(map, "DEVICE_RAM_USED_BYTES", storage?.d)
        }

        @JvmStatic
        fun putEsimFields(esim: EsimInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "IS_ESIM_ENABLED", esim?.a?.let { if (it) 1 else 0 })
            MapWriter.put(map, "ESIM_OS_VERSION", esim?.b)
            MapWriter.put(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.c)
        }

        @JvmStatic
        fun putPublicIpFields(publicIp: EventInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "LAST_PUBLIC_IP", publicIp?.a)
            MapWriter.put(map, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.b)
            MapWriter.put(map, "LAST_PUBLIC_IPS", publicIp?.c)
        }

        @JvmStatic
        fun putLightFields(light: LightInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "LIGHT", light?.b)
            MapWriter.put(map, "LIGHT_ACC", light?.a)
        }

        @JvmStatic
        fun putScreenFields(screen: ScreenInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "SCREEN_ON", screen?.a?.let { if (it) 1 else 0 })
            MapWriter.put(map, "SCREEN_LOCKED", screen?.b?.let { if (it) 1 else 0 })
        }

        @JvmStatic
        fun putGsmSignalFields(gsmSignal: SignalStrengthInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "GSM_SIGNAL_STRENGTH", gsmSignal?.b)
            MapWriter.put(map, "GSM_BIT_ERROR_RATE", gsmSignal?.a)
            MapWriter.put(map, "CDMA_DBM", gsmSignal?.c)
            MapWriter.put(map, "CDMA_ECIO", gsmSignal?.d)
            MapWriter.put(map, "EVDO_DBM", gsmSignal?.e)
            MapWriter.put(map, "EVDO_ECIO", gsmSignal?.f)
            MapWriter.put(map, "EVDO_SNR", gsmSignal?.g)
            MapWriter.put(map, "SIGNAL_STRENGTH_STRING", gsmSignal?.h)
            MapWriter.put(map, "SIGNAL_STRENGTH_TIME", gsmSignal?.i)
        }

        @JvmStatic
        fun putSimFields(sim: SimInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "SIM_CARRIER_ID", sim?.a)
            MapWriter.put(map, "SIM_CARRIER_NAME", sim?.b)
            MapWriter.put(map, "SIM_SPECIFIC_CARRIER_ID", sim?.c)
            MapWriter.put(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.d)
            MapWriter.put(map, "SIM_STATE", sim?.e)
            MapWriter.put(map, "SIM_GROUP_ID_LEVEL1", sim?.f)
            MapWriter.put(map, "ACCESS_POINT_NAME", sim?.g)
        }

        @JvmStatic
        fun putDisplayNetworkFields(displayNetwork: DisplayNetworkInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "DISPLAY_NETWORK_TYPE_INT", displayNetwork?.a)
            MapWriter.put(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", displayNetwork?.b)
            MapWriter.put(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", displayNetwork?.c)
        }

        @JvmStatic
        fun putPhysicalChannelFields(physicalChannel: PhysicalChannelInfo?, map: HashMap<String, Any?>) {
            MapWriter.put(map, "PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannel?.a)
            MapWriter.put(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", physicalChannel?.b)
        }
    }
}
