package network

/**
 * Generation of a TelephonyManager NETWORK_TYPE_* value; unlisted types are UNKNOWN.
 */
object NetworkGenerationMapper {

    @JvmStatic
    fun getGenerationSimple(networkType: Int): NetworkGeneration = when (networkType) {
        // Types 0, 16, 17 and above 20 fall to UNKNOWN. Type 18 maps to IWLAN, not to a cellular
        // generation.
        1, 2, 4, 7, 11 -> NetworkGeneration.TWO_G
        3, 5, 6, 8, 9, 10, 12, 14, 15 -> NetworkGeneration.THREE_G
        13, 19 -> NetworkGeneration.FOUR_G
        18 -> NetworkGeneration.IWLAN
        20 -> NetworkGeneration.FIVE_G
        else -> NetworkGeneration.UNKNOWN
    }
}
