package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;

/**
 * General settings clicks by kind: 0 closes the screen, 1 opens the system Wi-Fi settings, 2 opens
 * the app's system settings to change the location permission (request 100, after which the
 * screen shows the permission state again).
 */
public final class GeneralSettingsClickListener implements View.OnClickListener {
    public final SettingsGeneralActivity activity;
    public final int kind;

    public GeneralSettingsClickListener(SettingsGeneralActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 and 1 opens the app's settings page.
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return;
            default:
                // The details screen needs a "package" URI carrying this app's package name to
                // know which app to show.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // The activity's result handling must check the same code, 100, to show the
                // permission state again.
                activity.startActivityForResult(intent, 100);
        }
    }
}
