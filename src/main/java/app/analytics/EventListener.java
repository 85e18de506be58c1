/*
 * Callback interface that receives an app id, an event name and the event's parameter Bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface EventListener {

    void onEvent(String appId, String eventName, Bundle params);
}
