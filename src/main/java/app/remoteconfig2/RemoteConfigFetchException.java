/*
 * Fetch-failure subtype of RemoteConfigException whose constructors each delegate to the matching
 * parent constructor.
 */
package app.remoteconfig2;

public final class RemoteConfigFetchException extends RemoteConfigException {
    public RemoteConfigFetchException(Exception exception, String message) {
        super(exception, message);
    }

    public RemoteConfigFetchException(String message) {
        super(message);
    }

    /**
     * Always forwards 0 to the parent, whatever i holds.
     */
    public RemoteConfigFetchException(String message, int i) {
        super(message, 0);
    }

    public RemoteConfigFetchException(
            String message,
            Throwable cause) {
        super(message, cause);
    }
}
