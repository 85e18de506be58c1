package network

/** The network traits that the SDK's network-type tracker is created with. */
class NetworkCharacteristics
