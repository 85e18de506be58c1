package app.filter;

import android.app.ActivityManager;
import android.content.Context;

import io.sentry.clientreport.d_2;

import reporting.EventLogger;

/**
 * The base of the SDK's process-state monitors: it holds what a monitor reads the process state
 * with (the context and the ActivityManager) and where it reports (the logger and the recorder).
 */
public class DataCollectorResolver {
    /**
     * Final and protected: subclasses read these fields but cannot replace them after
     * construction.
     */
    protected final Context context;
    protected final ActivityManager activityManager;
    protected final EventLogger logging;
    protected final d_2 clientReportRecorder;

    /**
     * Arguments are stored as given; none is checked for null.
     */
    public DataCollectorResolver(Context context, ActivityManager activityManager, EventLogger logging, d_2 clientReportRecorder) {
        this.context = context;
        this.activityManager = activityManager;
        this.logging = logging;
        this.clientReportRecorder = clientReportRecorder;
    }
}
