package mapper

/**
 * Handed to RemoteConfigManager beside the remote config; it keeps no state of its own.
 */
class FirebaseConfigMapper
