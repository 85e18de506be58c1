/*
 * Handles clicks on monster dialog buttons, where kind mostly names a preference flag to set once
 * the matching tip has been answered. Kind 0 also clears the first-run state, kind 1 does nothing,
 * kind 5 records a skipped rating, and any kind above 8 records a privacy policy visit.
 */
package app.speedtest;

import android.view.View;

import prefs.PreferencesManager;
import ui.Analytics;

public final class MonsterDialogClickListener implements View.OnClickListener {
    public final int kind;

    public MonsterDialogClickListener(int kind) {
        this.kind = kind;
    }

    private final void handleClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PreferencesManager.getInstance().getClass();
                // The apps flag is saved before first run is checked, so it is stored whether or
                // not first run is still on.
                PreferencesManager.setFlag("pref_monster_dialog_apps");
                PreferencesManager.getInstance().getClass();
                // Once the apps tip has been seen, the first run is over.
                if (PreferencesManager.isFirstRun()) {
                    PreferencesManager.getInstance().getClass();
                    PreferencesManager.clearFirstRun();
                    return;
                }
                return;
            case 1:
                // An explicit no-op: a button built with kind 1 closes its dialog without saving
                // anything.
                return;
            case 2:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_app_chooser");
                return;
            case 3:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_app_performance");
                return;
            case 4:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_coverage");
                return;
            case 5:
                Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate_skipped", "rate_skipped");
                return;
            case 6:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_pro");
                return;
            case 7:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_dashboard");
                return;
            case 8:
                PreferencesManager.getInstance().getClass();
                PreferencesManager.setFlag("pref_monster_dialog_history");
                return;
            default:
                // Reached by every kind outside 0 to 8.
                Analytics.INSTANCE.trackEvent("privacy_policy_visit_link_setting");
                return;
        }
    }
}
