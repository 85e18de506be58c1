/*
 * Message-only RemoteConfigException subtype; the message passes straight to the parent
 * constructor.
 */
package app.remoteconfig2;

public final class RemoteConfigClientException extends RemoteConfigException {
    public RemoteConfigClientException(String str) {
        super(str);
    }
}
