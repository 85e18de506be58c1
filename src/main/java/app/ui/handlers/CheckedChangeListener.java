package app.ui.handlers;

import android.widget.CompoundButton;

import app.consent.ConsentManager;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

import org.koin.java.KoinJavaComponent;

import prefs.PreferencesManager;

import ui.Analytics;

/**
 * Settings switches by kind: 0 the monster, 1 holiday mode, 2 data collection consent. Opened from
 * the agreement, the consent screen only stores the choice, which the agreement hands on when it
 * is accepted; opened from settings, the consent manager stores it and tells the SDK.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object activity;
    public final int kind;

    public CheckedChangeListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Kinds 0 and 1 need a SettingsActivity. Every other kind is treated as consent and needs
        // a SettingsDataCollectionActivity.
        switch (kind) {
            case 0:
                SettingsActivity.setMonsterVisible((SettingsActivity) activity, isChecked);
                return;
            case 1:
                SettingsActivity.setHolidayMode((SettingsActivity) activity, isChecked);
                return;
            default:
                // The event is tracked on both paths, before the choice is stored.
                Analytics.INSTANCE.trackEvent("data_collection", isChecked ? "enabled" : "disabled");
                if (((SettingsDataCollectionActivity) activity).getFromGdprAgreement()) {
                    // Only the preference changes here. The consent manager is not told until the
                    // agreement hands the choice on.
                    PreferencesManager.getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", isChecked).apply();
                } else {
                    // The manager is looked up from Koin on each change rather than held.
                    ConsentManager consentManager = (ConsentManager) KoinJavaComponent.get(ConsentManager.class);
                    if (isChecked) {
                        consentManager.optIn();
                    } else {
                        consentManager.optOut();
                    }
                }
        }
    }
}
