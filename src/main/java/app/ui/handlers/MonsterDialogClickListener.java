/*
 * Click and navigation listener bound to MainActivity. Kind 0 is the send button that
 * RateDialogTask wires into the rating dialog. A rating of exactly 5 rewrites the same dialog in
 * place with a new title and two new buttons. Any other rating opens MessageMonsterActivity with
 * the value. Other kinds close and unlock the drawer, and onNavigationItemSelected reuses that
 * click path before opening settings.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import animations.FadeOutListener;
import com.google.android.material.navigation.NavigationView;
import monster.dialog.MonsterRatingDialog;
import monster.dialog.RateButtonClickListener;
import monster.dialog.SimpleMonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import ui.Analytics;

public final class MonsterDialogClickListener implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    public final int kind;
    public final MainActivity activity;

    public MonsterDialogClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Analytics analytics = Analytics.INSTANCE;
                // The click is tracked before the null check, so it is counted even when no rating
                // dialog exists yet.
                analytics.trackEvent("main_activity", "monster_dialog_rate", "rate");
                MonsterRatingDialog monsterRatingDialog = mainActivity.adHelper;
                if (monsterRatingDialog != null) {
                    monsterRatingDialog.getClass();
                    analytics.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", Integer.valueOf(monsterRatingDialog.rating));
                    int i = monsterRatingDialog.rating;
                    Context context = (Context) monsterRatingDialog.context;
                    // Only exactly 5 stays in the dialog. For example, a rating of 4 falls through
                    // and is passed as the RATING_VALUE extra.
                    if (i == 5) {
                        ((SimpleMonsterDialog) monsterRatingDialog.dialog).shown = true;
                        Object obj = monsterRatingDialog.starContainer;
                        ((LinearLayout) obj).animate().setListener(new FadeOutListener(monsterRatingDialog, 9)).alpha(0.0f).setDuration(200L).start();
                        String string = context.getString(R.string.rate_monster_best_positive);
                        // A missing or empty string leaves the title as it was. The title view
                        // fades only if it exists, and title is assigned before that fade starts.
                        if (string != null && !string.isEmpty()) {
                            SimpleMonsterDialog simpleMonsterDialog = (SimpleMonsterDialog) monsterRatingDialog.dialog;
                            View view2 = simpleMonsterDialog.titleView;
                            if (view2 != null) {
                                simpleMonsterDialog.title = string;
                                view2.animate().setListener(new FadeOutListener(simpleMonsterDialog, 10)).alpha(0.0f).setDuration(200L).start();
                            }
                        }
                        ((SimpleMonsterDialog) monsterRatingDialog.dialog).setPrimaryButton(context.getString(R.string.rate_app_monster_best_button), new RateButtonClickListener(monsterRatingDialog, 0));
                        ((SimpleMonsterDialog) monsterRatingDialog.dialog).setSecondaryButton(context.getString(R.string.rate_monster_best_negative), new RateButtonClickListener(monsterRatingDialog, 1));
                        return;
                    }
                    // Ratings other than 5 leave this dialog and start MessageMonsterActivity from
                    // the rating dialog's context.
                    Intent intent = new Intent(context, MessageMonsterActivity.class);
                    intent.putExtra("RATING_VALUE", monsterRatingDialog.rating);
                    context.startActivity(intent);
                    return;
                }
                return;
            default:
                // Runs only when drawerEnabled is set. It closes every drawer, then sets lock mode
                // 0, which is DrawerLayout.LOCK_MODE_UNLOCKED. onNavigationItemSelected calls this
                // path with a null view, which this branch never reads.
                if (mainActivity.drawerEnabled) {
                    mainActivity.drawerLayout.closeDrawers();
                    mainActivity.drawerLayout.setDrawerLockMode(0);
                    return;
                }
                return;
        }
    }

    // The navigation drawer's item listener (kind 1): its one item, Settings, closes the drawer as a
    // click does and opens the settings screen; its result (3000) reloads the swipe-menu preference.
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        onClick(null);
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 3000);
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }
}
