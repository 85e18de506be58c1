/*
 * Adds no behaviour of its own: the constructor passes the context, activity manager, event logger
 * and fourth argument unchanged to its superclass.
 */
package app.filter;

import android.app.ActivityManager;
import android.content.Context;

import io.sentry.clientreport.d_2;

import reporting.EventLogger;

public final class ProcessStateMonitor extends DataCollectorResolver {

    public ProcessStateMonitor(Context context, ActivityManager activityManager, EventLogger logging, d_2 clientReportRecorder) {
        super(context, activityManager, logging, clientReportRecorder);
    }
}
