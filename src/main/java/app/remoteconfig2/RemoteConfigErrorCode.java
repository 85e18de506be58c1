package app.remoteconfig2;

/**
 * Why a remote config call failed; only an unknown cause is told apart so far.
 */
public enum RemoteConfigErrorCode {
    /**
     * The only value, so a switch over this enum has one case.
     */
    UNKNOWN
}
