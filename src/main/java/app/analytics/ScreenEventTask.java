/*
 * Carries up to three untyped arguments plus a timestamp into one of three actions picked by mode,
 * with owner cast to the type that mode needs. Mode 0 sets or clears the service's current screen
 * for an owner key. Mode 1 forwards a property set to a PropertyHandler. Other modes strip screen
 * name and class from a bundle and log a screen_view through a ScreenTracker. Arguments whose
 * types do not match the mode make the casts throw ClassCastException.
 */
package app.analytics;

import android.os.Bundle;

public final class ScreenEventTask implements Runnable {

    public final int mode;

    public final long timestamp;
    public final Object owner;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public ScreenEventTask(Object owner, Object first, Object second, Object third, long timestamp, int mode) {
        this.mode = mode;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
        this.timestamp = timestamp;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ServiceHolder holder;
        ScreenInfo screen;
        switch (mode) {
            case 0:
                String key = (String) secondArg;
                holder = (ServiceHolder) owner;
                String name = (String) firstArg;
                // A null name is a clear request: the current screen is dropped only when no owner
                // is set or the same key owns it, so another key's screen stays in place.
                if (name == null) {
                    AnalyticsService service = holder.service;
                    service.getConfig().checkOnWorkerThread();

                    String currentOwner = service.screenOwner;
                    if (currentOwner == null || currentOwner.equals(key)) {
                        service.screenOwner = key;
                        service.currentScreen = null;
                    }
                } else {
                    screen = new ScreenInfo(this.timestamp, (String) thirdArg, name);
                    AnalyticsService service3 = holder.service;
                    service3.getConfig().checkOnWorkerThread();

                    String currentOwner = service3.screenOwner;
                    if (currentOwner != null) {
                        currentOwner.equals(key);
                    }
                    // A named screen always replaces the current one and takes ownership, whatever
                    // key held it before.
                    service3.screenOwner = key;
                    service3.currentScreen = screen;
                }
                return;
            case 1:
                PropertyHandler handler =
                        (PropertyHandler)
                                owner;
                handler.setProperty(
                        timestamp, thirdArg,
                                (String) firstArg, (String) secondArg);
                return;
            default:
                Bundle bundle = (Bundle) firstArg;
                bundle.remove("screen_name");
                bundle.remove("screen_class");
                ScreenTracker tracker = (ScreenTracker) owner;
                Bundle screenBundle = tracker.getEventUtils().toEventBundle("screen_view", bundle,
                                null, false);
                tracker.logScreenView((ScreenInfo) secondArg, (ScreenInfo) thirdArg, this.timestamp,
                        true, screenBundle);
                return;
        }
    }
}
