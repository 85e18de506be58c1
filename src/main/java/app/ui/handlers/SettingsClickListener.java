/*
 * Click listener for SettingsActivity whose kind picks the action. Kind 0 closes the screen, and
 * kinds 1 and 2 open the general and data-collection settings with a custom transition. Kind 3
 * toggles the monster switch, and any other kind toggles the holiday switch. Each toggle passes
 * the switch's new checked state to a static SettingsActivity method.
 */
package app.ui.handlers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import prefs.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                settingsActivity.finish();
                return;
            case 1:
                // slide_from_right animates the entering screen and anim_nothing the leaving one;
                // kind 2 uses the same pair.
                settingsActivity.startActivity(new Intent(settingsActivity, SettingsGeneralActivity.class), ActivityOptions.makeCustomAnimation(settingsActivity, R.anim.slide_from_right, R.anim.anim_nothing).toBundle());
                return;
            case 2:
                PreferencesManager.getInstance().getClass();
                boolean isGdprAccepted = PreferencesManager.isGdprAccepted();
                int i = SettingsDataCollectionActivity.DEFAULT_VALUE;
                Intent intent = new Intent(settingsActivity, SettingsDataCollectionActivity.class);
                // Opened from here, EXTRAS_FROM_GDPR_AGREEMENT is always false, and
                // EXTRAS_GDPR_STATE carries the stored acceptance.
                intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", false);
                intent.putExtra("EXTRAS_GDPR_STATE", isGdprAccepted);
                settingsActivity.startActivity(intent, ActivityOptions.makeCustomAnimation(settingsActivity, R.anim.slide_from_right, R.anim.anim_nothing).toBundle());
                return;
            case 3:
                // The switch is toggled first, so isChecked passes the state after this click.
                settingsActivity.monsterSwitch.toggle();
                SettingsActivity.setMonsterVisible(settingsActivity, settingsActivity.monsterSwitch.isChecked());
                return;
            default:
                settingsActivity.holidaySwitch.toggle();
                // Same order for the holiday switch: toggle first, then pass the new state.
                SettingsActivity.setHolidayMode(settingsActivity, settingsActivity.holidaySwitch.isChecked());
                return;
        }
    }
}
