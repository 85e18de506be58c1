/*
 * Runnables that MainActivity runs, with the kind picking one of three actions. Kind 0 builds a
 * MonsterRatingDialog into the shared adController, wires its send and decline buttons, shows it
 * and stores when the rating was asked. Kind 1 starts a test when ready, but only if the activity
 * is resumed on page 0. Any other kind starts a test at once if the fragment exists.
 */
package app.ui.handlers;

import android.view.View;

import monster.dialog.MonsterRatingDialog;
import monster.dialog.SimpleMonsterDialog;
import prefs.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import app.speedtest.SpeedtestFragment;

public final class RateDialogTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public RateDialogTask(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                SimpleMonsterDialog simpleMonsterDialog = mainActivity.adController;
                // Without an adController nothing is shown and no ask time is stored.
                if (simpleMonsterDialog != null) {
                    // adHelper is assigned before the send button is wired, because
                    // MonsterDialogClickListener kind 0 reads adHelper when clicked.
                    mainActivity.adHelper = new MonsterRatingDialog(mainActivity, simpleMonsterDialog);
                    mainActivity.adController.setPrimaryButton(mainActivity.getResources().getString(R.string.send), new MonsterDialogClickListener(mainActivity, 0));
                    mainActivity.adController.setSecondaryButton(mainActivity.getResources().getString(R.string.rate_monster_best_negative), new app.speedtest.MonsterDialogClickListener(5));
                    // The send button starts disabled whenever the dialog has a positive button
                    // view.
                    View view = mainActivity.adController.positiveButton;
                    if (view != null) {
                        view.setEnabled(false);
                    }
                    mainActivity.adController.showWithView((View) mainActivity.adHelper.rootView, mainActivity.getString(R.string.rate_app_monster_title_1_2), "");
                    PreferencesManager preferencesManager = PreferencesManager.getInstance();
                    long currentTimeMillis = System.currentTimeMillis();
                    preferencesManager.getClass();
                    // Stores the current epoch milliseconds under
                    // pref_monster_dialog_rate_asked_time. apply commits in memory and writes to
                    // disk asynchronously.
                    PreferencesManager.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", currentTimeMillis).apply();
                    return;
                }
                return;
            case 1:
                // Both conditions are read when the task runs, not when it was posted, so a paused
                // activity or another page skips the test.
                if (MainActivity.mainActivityResumed && mainActivity.currentFragmentPage == 0) {
                    mainActivity.speedTestFragment.startTestWhenReady();
                    return;
                }
                return;
            default:
                SpeedtestFragment speedtestFragment = mainActivity.speedTestFragment;
                if (speedtestFragment != null) {
                    speedtestFragment.startTest();
                    return;
                }
                return;
        }
    }
}
