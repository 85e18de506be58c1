/*
 * Handles the two buttons of the rating prompt: mode 0 opens the app's market page and, on
 * success, logs that the user rated and stores pref_monster_dialog_rated. Any other mode only logs
 * a not_now event. Both report the dialog's current rating.
 */
package monster.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import ui.Analytics;

import prefs.PreferencesManager;

public final class RateButtonClickListener
        implements View.OnClickListener {

    public final int mode;
    public final MonsterRatingDialog dialog;

    public RateButtonClickListener(MonsterRatingDialog monsterRatingDialog, int n) {
        this.mode = n;
        this.dialog = monsterRatingDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Analytics analytics = Analytics.INSTANCE;
                MonsterRatingDialog monsterRatingDialog = this.dialog;
                analytics.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "go_to_google_play", Integer.valueOf(monsterRatingDialog.rating));
                // The dialog's context must be a Context, which holds for instances made by the
                // view constructor.
                Context context = (Context)monsterRatingDialog.context;
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // user_has_rated and the preference are written only after startActivity returns;
                // if no activity handles the market URI, a toast is shown and the preference stays
                // unset.
                try {
                    context.startActivity(intent);
                    analytics.trackEvent("monster_rate_view", "monster_dialog_rate", "user_has_rated", Integer.valueOf(monsterRatingDialog.rating));
                    PreferencesManager.getInstance();
                    PreferencesManager.getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
                }
                catch (ActivityNotFoundException activityNotFoundException) {
                    Toast.makeText(context, " unable to find market app", 1).show();
                }
                return;
            }
            default: {
                Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "not_now", Integer.valueOf(this.dialog.rating));
                return;
            }
        }
    }
}
