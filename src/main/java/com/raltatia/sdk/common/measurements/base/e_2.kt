package com.raltatia.sdk.common.measurements.base

import android.telephony.TelephonyManager
import app.core.DeviceSdkInfo
import network.NetworkGeneration
import network.NetworkGenerationMapper

/**
 * The SDK's reading of the mobile data network: its NETWORK_TYPE_* value and generation. Reading
 * the data network type may need READ_PHONE_STATE; without it the type is unknown (0).
 */
class e_2(val sdkInfo: DeviceSdkInfo) {

    fun networkType(telephonyManager: TelephonyManager?): Int {
        if (telephonyManager == null) return 0
        return try {
            // dataNetworkType exists from API 24. Older versions read the deprecated networkType.
            if (sdkInfo.isAtLeastApi24) telephonyManager.dataNetworkType else @Suppress("DEPRECATION") telephonyManager.networkType
        } catch (e: SecurityException) {
            // 0 is NETWORK_TYPE_UNKNOWN, the same value given when there is no manager.
            0
        }
    }

    fun generation(telephonyManager: TelephonyManager?): NetworkGeneration =
        NetworkGenerationMapper.getGenerationSimple(networkType(telephonyManager))
}
