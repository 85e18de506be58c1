/*
 * RemoteConfig error type built on FirebaseException; its constructors forward a message and,
 * optionally, a cause.
 */
package app.remoteconfig2;

import com.google.firebase.FirebaseException;

public class RemoteConfigException extends FirebaseException {
    public RemoteConfigException(String str) {
        super(str);
        RemoteConfigErrorCode code = RemoteConfigErrorCode.UNKNOWN;
    }

    /**
     * Takes the cause first but hands it to FirebaseException after the message.
     */
    public RemoteConfigException(Exception exc,
                                 String str) {
        super(str, exc);
        RemoteConfigErrorCode code = RemoteConfigErrorCode.UNKNOWN;
    }

    /**
     * The int parameter is not used; only the message reaches the parent.
     */
    public RemoteConfigException(String str, int i) {
        super(str);
    }

    public RemoteConfigException(String str,
                                 Throwable th) {
        super(str, th);
    }
}
