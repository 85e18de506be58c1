/*
 * Enum singleton wrapping FirebaseAnalytics. init must be called with a Context before any report
 * is sent; until then the instance field is null, and reportScreenView and every trackEvent call
 * are silently dropped. The shorter trackEvent overloads fill the missing arguments with null and
 * delegate to the four-argument form.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {
    INSTANCE;

    private static final String ANALYTICS_PARAM_ACTION = "action";
    private static final String ANALYTICS_PARAM_LABEL = "label";
    private static final String TAG = "Analytics";
    private FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics = this.mFirebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        }
    }

    public void trackEvent(String category) {
        trackEvent(category, null, null, null);
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /**
     * The category is both the logged event name and the item_category parameter. Action and label
     * are added only when non-empty, and value only when non-null. For example, trackEvent("x",
     * "", "l") logs event x with item_category x and label l, but no action.
     */
    public void trackEvent(String category, String action, String label, Integer value) {
        Bundle params = new Bundle();
        params.putString("item_category", category);
        if (!TextUtils.isEmpty(action)) {
            params.putString(ANALYTICS_PARAM_ACTION, action);
        }
        if (!TextUtils.isEmpty(label)) {
            params.putString(ANALYTICS_PARAM_LABEL, label);
        }
        if (value != null) {
            // The Integer is stored in the bundle as a long.
            params.putLong("value", value.intValue());
        }
        FirebaseAnalytics firebaseAnalytics = this.mFirebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(category, params);
        }
    }
}
