/*
 * MonsterAction for the app performance screen, selected by the action code. Code 0 builds a new
 * SimpleMonsterDialog and shows the app-missing message with a got-it button. Any other code posts
 * the activity's pendingTask to run after two seconds, unless the app-performance monster dialog
 * has already been shown.
 */
package app.ui.handlers;

import actions.MonsterAction;
import app.speedtest.MonsterDialogClickListener;
import prefs.PreferencesManager;
import monster.dialog.MonsterTouchController;
import monster.dialog.SimpleMonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformanceDialogTask implements MonsterAction {
    public final int action;
    public final AppPerformanceActivity activity;

    public AppPerformanceDialogTask(AppPerformanceActivity appPerformanceActivity, int i) {
        this.action = i;
        this.activity = appPerformanceActivity;
    }

    @Override // actions.MonsterAction
    public final void showMonsterDialog() {
        switch (this.action) {
            case 0:
                AppPerformanceActivity appPerformanceActivity = this.activity;
                MonsterTouchController monsterTouchController = appPerformanceActivity.monsterTouchController;
                // A new dialog replaces the stored one on each call, unlike the app chooser task,
                // which builds its dialog only when none exists.
                appPerformanceActivity.monsterDialog = new SimpleMonsterDialog(monsterTouchController);
                appPerformanceActivity.monsterDialog.setPrimaryButton(appPerformanceActivity.getString(R.string.monster_got_it), new MonsterDialogClickListener(3));
                appPerformanceActivity.monsterDialog.show(0, appPerformanceActivity.getString(R.string.app_performance_activity_app_missing_title), appPerformanceActivity.getString(R.string.app_performance_activity_app_missing_message));
                return;
            default:
                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                preferencesManager.getClass();
                if (!PreferencesManager.isDialogShown("pref_monster_dialog_app_performance")) {
                    AppPerformanceActivity appPerformanceActivity2 = this.activity;
                    // The delay is 2000 ms; when the dialog was already shown, the method returns
                    // without posting anything.
                    appPerformanceActivity2.handler.postDelayed(appPerformanceActivity2.pendingTask, 2000L);
                    return;
                }
                return;
        }
    }
}
