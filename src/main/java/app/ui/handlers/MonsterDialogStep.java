/*
 * Actions for MainActivity, one per kind, all acting on the activity's shared adController. Each
 * branch creates that controller around bannerController if it is absent, so every branch reuses
 * one instance and replaces its buttons. Kinds 0, 3 and 4 and the default branch set a Continue
 * button with an app.speedtest.MonsterDialogClickListener and show a fixed title and text. Kind 2
 * decides from stored dialog flags and the first-run state whether to schedule the run-speedtest
 * dialog, start a test, or schedule the banner label.
 */
package app.ui.handlers;

import actions.MonsterAction;
import listeners.MonsterDialogCallback;
import monster.dialog.SimpleMonsterDialog;
import prefs.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import app.speedtest.SpeedtestFragment;

public final class MonsterDialogStep implements MonsterAction {
    public final int kind;
    public final MainActivity activity;

    public MonsterDialogStep(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // actions.MonsterAction
    public void showMonsterDialog() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The null check lets the first call create the dialog; later calls reuse it and
                // overwrite its primary button.
                if (mainActivity.adController == null) {
                    mainActivity.adController = new SimpleMonsterDialog(mainActivity.bannerController);
                }
                // The fixed dialogs differ only in the listener kind (4 here, 8 in default, 6 for
                // kind 3, 7 for kind 4) and in their title and text strings.
                mainActivity.adController.setPrimaryButton(mainActivity.getString(R.string.message_continue), new app.speedtest.MonsterDialogClickListener(4));
                mainActivity.adController.show(0, mainActivity.getString(R.string.start_long_test_title), mainActivity.getString(R.string.start_long_test_text));
                return;
            // default catches kind 1 and any kind other than 0, 2, 3 and 4. The case labels
            // written after it still match only their own kinds.
            default:
                if (mainActivity.adController == null) {
                    mainActivity.adController = new SimpleMonsterDialog(mainActivity.bannerController);
                }
                mainActivity.adController.setPrimaryButton(mainActivity.getString(R.string.message_continue), new app.speedtest.MonsterDialogClickListener(8));
                mainActivity.adController.show(0, mainActivity.getString(R.string.dialog_custom_ping_hosts_title), mainActivity.getString(R.string.dialog_custom_ping_hosts_text));
                return;
            case 2:
                if (mainActivity.adController == null) {
                    mainActivity.adController = new SimpleMonsterDialog(mainActivity.bannerController);
                }
                SimpleMonsterDialog simpleMonsterDialog = mainActivity.adController;
                // While visibility is 0, nothing further happens, though the dialog has already
                // been created above.
                if (simpleMonsterDialog.visibility != 0) {
                    PreferencesManager.getInstance().getClass();
                    // Welcome flag set: on first run a test may start now; otherwise the banner
                    // reminder is scheduled if its flag is unset.
                    if (PreferencesManager.isDialogShown("pref_monster_dialog_welcome")) {
                        PreferencesManager.getInstance().getClass();
                        if (PreferencesManager.isFirstRun()) {
                            SpeedtestFragment speedtestFragment = mainActivity.speedTestFragment;
                            // A test starts only when the fragment exists, page 0 is current and
                            // the phase is FINISHED. Any other page or phase does nothing.
                            if (speedtestFragment != null && mainActivity.currentFragmentPage == 0 && mainActivity.testPhase == TestPhase.FINISHED) {
                                speedtestFragment.startTestWhenReady();
                            }
                        } else {
                            PreferencesManager.getInstance().getClass();
                            if (!PreferencesManager.isFirstRun()) {
                                PreferencesManager.getInstance().getClass();
                                if (!PreferencesManager.isDialogShown("pref_monster_dialog_run_speedtest")) {
                                    // After 500 ms, the task re-checks the test phase before it
                                    // shows anything.
                                    mainActivity.handler.postDelayed(new DelayedDialogTask(this, 1), 500L);
                                }
                            }
                        }
                    } else {
                        // Welcome flag unset: the Continue button is wired to
                        // MonsterDialogCallback kind 8 now, and DelayedDialogTask kind 0 shows the
                        // dialog 2000 ms later.
                        simpleMonsterDialog.setPrimaryButton(mainActivity.getString(R.string.message_continue), new MonsterDialogCallback(this, 8));
                        // getAndSet(true) lets only the caller that finds the flag false post the
                        // task. While the flag stays true, repeated calls schedule nothing more.
                        if (!mainActivity.delayedTaskScheduled.getAndSet(true)) {
                            mainActivity.handler.postDelayed(new DelayedDialogTask(this, 0), 2000L);
                        }
                    }
                    return;
                }
                return;
            case 3:
                if (mainActivity.adController == null) {
                    mainActivity.adController = new SimpleMonsterDialog(mainActivity.bannerController);
                }
                mainActivity.adController.setPrimaryButton(mainActivity.getString(R.string.message_continue), new app.speedtest.MonsterDialogClickListener(6));
                mainActivity.adController.show(0, mainActivity.getString(R.string.share_result_title), mainActivity.getString(R.string.share_result_text));
                return;
            case 4:
                if (mainActivity.adController == null) {
                    mainActivity.adController = new SimpleMonsterDialog(mainActivity.bannerController);
                }
                mainActivity.adController.setPrimaryButton(mainActivity.getString(R.string.message_continue), new app.speedtest.MonsterDialogClickListener(7));
                mainActivity.adController.show(0, mainActivity.getString(R.string.rate_app_monster_complete_title), mainActivity.getString(R.string.rate_app_monster_complete_text));
                return;
        }
    }
}
