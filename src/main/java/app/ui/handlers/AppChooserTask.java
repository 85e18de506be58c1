/*
 * MonsterAction for the app chooser screen, with behaviour picked by the action code. Both codes
 * first create the activity's SimpleMonsterDialog if it is still null, so the dialog is built once
 * and reused afterwards. Code 0 posts the activity's scrollTask to run after two seconds, unless
 * the app-chooser monster dialog has already been shown. Any other code shows the explain-apps
 * dialog with a got-it button and logs the click.
 */
package app.ui.handlers;

import actions.MonsterAction;
import app.speedtest.MonsterDialogClickListener;
import prefs.PreferencesManager;
import monster.dialog.SimpleMonsterDialog;
import ui.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AppChooserTask implements MonsterAction {
    public final int action;
    public final AppChooserActivity activity;

    public AppChooserTask(AppChooserActivity appChooserActivity, int i) {
        this.action = i;
        this.activity = appChooserActivity;
    }

    @Override // actions.MonsterAction
    public final void showMonsterDialog() {
        switch (this.action) {
            case 0:
                AppChooserActivity appChooserActivity = this.activity;
                if (appChooserActivity.monsterDialog == null) {
                    appChooserActivity.monsterDialog = new SimpleMonsterDialog(appChooserActivity.monsterTouchController);
                }
                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                preferencesManager.getClass();
                if (!PreferencesManager.isDialogShown("pref_monster_dialog_app_chooser")) {
                    // The delay is 2000 ms; the handler runs scrollTask once after it, on the
                    // activity's handler.
                    appChooserActivity.handler.postDelayed(appChooserActivity.scrollTask, 2000L);
                }
                return;
            default:
                AppChooserActivity appChooserActivity2 = this.activity;
                if (appChooserActivity2.monsterDialog == null) {
                    appChooserActivity2.monsterDialog = new SimpleMonsterDialog(appChooserActivity2.monsterTouchController);
                }
                appChooserActivity2.monsterDialog.setPrimaryButton(appChooserActivity2.getString(R.string.monster_got_it), new MonsterDialogClickListener(2));
                // The title and message come from string resources; the dialog is set up and shown
                // in the same call path every time this code runs.
                appChooserActivity2.monsterDialog.show(0, appChooserActivity2.getString(R.string.app_chooser_activity_explain_apps_title), appChooserActivity2.getString(R.string.app_chooser_activity_explain_apps_message));
                Analytics.INSTANCE.trackEvent("app_chooser_activity", "clicked_monster", "show_message_app_chooser");
                return;
        }
    }
}
