package app.remoteconfig2;

/**
 * Settings for Firebase Remote Config.
 */
public final class FetchSettings {

    /** Remote Config fetch timeout. */
    public long fetchTimeoutInSeconds;

    /** Remote Config minimum fetch interval. */
    public long minimumFetchIntervalInSeconds;

    /**
     * Both limits are stored as given, with no range checks.
     */
    public FetchSettings(long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds) {
        this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    /**
     * Both limits stay at 0.
     */
    public FetchSettings() {
    }
}
