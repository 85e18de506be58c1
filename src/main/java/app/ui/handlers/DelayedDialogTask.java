/*
 * Runnable that MonsterDialogStep kind 2 posts with a delay. Its kind picks the action, and it
 * reads MainActivity through the step it was built with. Kind 0 shows the run-speedtest title and
 * text in the activity's shared adController. Any other kind shows the banner label, but only if
 * the test phase is still READY when the task runs.
 */
package app.ui.handlers;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class DelayedDialogTask implements Runnable {
    public final int kind;
    public final MonsterDialogStep step;

    public DelayedDialogTask(MonsterDialogStep monsterDialogStep, int i) {
        this.kind = i;
        this.step = monsterDialogStep;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MonsterDialogStep monsterDialogStep = this.step;
        // Kind 0 is posted after 2000 ms when the welcome flag is unset. Kind 1 is posted after
        // 500 ms when the run-speedtest flag is unset.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = monsterDialogStep.activity;
                mainActivity.adController.show(0, mainActivity.getString(R.string.run_speedtest_title), monsterDialogStep.activity.getString(R.string.run_speedtest_text));
                return;
            default:
                MainActivity mainActivity2 = monsterDialogStep.activity;
                // The pending-tip badge appears only if no test has started in the meantime.
                if (mainActivity2.testPhase == TestPhase.READY) {
                    mainActivity2.bannerController.showLabel();
                    return;
                }
                return;
        }
    }
}
