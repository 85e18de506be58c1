/*
 * RemoteConfigException subtype that records an HTTP status code alongside the message.
 */
package app.remoteconfig2;

public final class RemoteConfigHttpException extends RemoteConfigException {
    /**
     * Stays -1 when the exception is built from a message alone.
     */
    public final int httpStatusCode;

    public RemoteConfigHttpException(int i, String str) {
        super(str);
        this.httpStatusCode = i;
    }

    public RemoteConfigHttpException(String str) {
        super(str, 0);
        this.httpStatusCode = -1;
    }

    /**
     * Only i becomes the status code; i2 is not used.
     */
    public RemoteConfigHttpException(String str, int i, int i2) {
        super(str, 0);
        this.httpStatusCode = i;
    }

    /**
     * The given exception becomes the cause.
     */
    public RemoteConfigHttpException(int i, String str, RemoteConfigHttpException remoteConfigHttpException) {
        super(remoteConfigHttpException, str);
        this.httpStatusCode = i;
    }
}
