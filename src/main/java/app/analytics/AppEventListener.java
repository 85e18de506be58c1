/*
 * Forwards an analytics event (app id, name, parameter bundle) to the service's config executor as
 * a mode-6 EventRunnable that carries this listener, or logs an error when the app id is missing.
 */
package app.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import dispatch.EventRunnable;

public final class AppEventListener implements EventListener {

    public final int mode;

    public final AnalyticsService service;

    public AppEventListener(AnalyticsService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void onEvent(String appId, String name, Bundle bundle) {
        // A null app id and an empty one both take the error branch, so such an event is never
        // posted.
        boolean isEmpty = TextUtils.isEmpty(appId);
        AnalyticsService service = this.service;
        if (isEmpty) {
            ServiceContext context = service.context;
            if (context != null) {
                Logger2 logger = context.logger;
                ServiceContext.checkReady(logger);
                logger.error.logValue(name, "AppId not known when logging event");
                return;
            }
        } else {
            service.getConfig()
                    .post(new EventRunnable(
                            6, this, appId, name, bundle));
        }
    }

    public AppEventListener(AnalyticsService service, String label) {
        this.mode = 0;
        this.service = service;
    }
}
