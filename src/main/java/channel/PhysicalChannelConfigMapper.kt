package channel

/** Maps a subscription's physical channel configs for its phone-state monitor. */
class PhysicalChannelConfigMapper
