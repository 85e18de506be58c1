package network

/**
 * Generation of the mobile network a device is on, as judged from its network and override types;
 * stored by name.
 */
enum class NetworkGeneration {
    /**
     * Stored by name, so renaming a constant breaks values already stored.
     */
    UNKNOWN,
    TWO_G,
    THREE_G,
    THREE_POINT5_G,
    FOUR_G,
    FIVE_G,
    IWLAN
}
