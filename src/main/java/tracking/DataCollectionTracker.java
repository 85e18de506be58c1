package tracking;

import android.app.Activity;

import ui.Analytics;

/**
 * The agreement screen's presenter: holds the screen, the consent binding and analytics, and
 * reports the screen's events. dataPrivacyChangedOnWelcomeScreen is set once the user has opened
 * the data collection settings from the agreement.
 */
public final class DataCollectionTracker {
    public final int kind;
    public boolean dataPrivacyChangedOnWelcomeScreen;
    public Activity activity;
    public Object binding;
    public Analytics analytics;

    public DataCollectionTracker(int kind) {
        this.kind = kind;
    }

    /** Reports one event of the agreement screen, e.g. "agreed". */
    public void track(String event) {
        // analytics must be set before the first event, or this throws NullPointerException.
        analytics.trackEvent(event);
    }
}
