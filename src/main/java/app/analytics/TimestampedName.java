/*
 * Pairs a name with SystemClock.elapsedRealtime taken at construction, a monotonic time that
 * includes deep sleep.
 */
package app.analytics;

import android.os.SystemClock;

public final class TimestampedName {
    public final String name;

    public final long elapsedRealtime;

    public TimestampedName(AnalyticsService service, String name) {
        this.name = name;
        service.getClock().getClass();
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }
}
