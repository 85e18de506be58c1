package model

/** The physical channel configuration as a string, and when it was read. */
class PhysicalChannelInfo(
    @JvmField val a: String?, // PHYSICAL_CHANNEL_CONFIG_STRING
    @JvmField val b: Long?, // PHYSICAL_CHANNEL_CONFIG_TIMESTAMP
)
