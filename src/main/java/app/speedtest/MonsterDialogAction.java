/*
 * Shows the monster's help dialogs on the speed test screen and forwards test-phase updates to the
 * UI thread. Both dialog branches share one SimpleMonsterDialog stored on the fragment and create
 * it on first use. Kind 3 shows a plain data-usage message. Every other kind shows a results tip
 * that is anchored to the results list and carries an inflated colour legend. That tip appears
 * only when the list is fully visible, the monster layout is attached, the monster is enabled, and
 * the dialog's arrow view exists.
 */
package app.speedtest;

import app.handlers.SpeedTestPhaseTask;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import listeners.MonsterDialogCallback;
import engine.TestPhase;
import engine.TestResult;
import actions.MonsterAction;
import monster.dialog.SimpleMonsterDialog;
import monster.dialog.StringPair;
import app.performance.AppPerformance;
import ui.PerformanceColors;
import prefs.PreferencesManager;
import logging.Logger;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public final class MonsterDialogAction implements MonsterAction {
    public final int kind;
    public final SpeedtestFragment fragment;

    public MonsterDialogAction(SpeedtestFragment speedtestFragment, int kind) {
        this.kind = kind;
        this.fragment = speedtestFragment;
    }

    /**
     * Hands the phase and result to a SpeedTestPhaseTask (TaskRunnable's kind 1) on the UI thread. If the fragment is
     * detached and has no activity, the update is dropped.
     */
    public void showResult(TestPhase testPhase, TestResult testResult) {
        Objects.toString(testPhase);
        Objects.toString(testResult);
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SpeedTestPhaseTask(this, testResult, (androidx.fragment.app.FragmentActivity) activity, testPhase));
        }
    }

    @Override
    public void showMonsterDialog() {
        switch (this.kind) {
            case 3:
                SpeedtestFragment speedtestFragment = this.fragment;
                // Created lazily on the fragment and reused afterwards, so later calls and both
                // branches share one dialog and its state.
                if (speedtestFragment.dialogBuilder == null) {
                    speedtestFragment.dialogBuilder = new SimpleMonsterDialog(speedtestFragment.monsterController);
                }
                speedtestFragment.dialogBuilder.setPrimaryButton(speedtestFragment.getString(R.string.txt_ok), new MonsterDialogCallback(this, 3));
                speedtestFragment.dialogBuilder.show(0, speedtestFragment.getString(R.string.txt_data_usage), speedtestFragment.getString(R.string.txt_data_usage_desc));
                return;
            default:
                SpeedtestFragment speedtestFragment2 = this.fragment;
                if (speedtestFragment2.dialogBuilder == null) {
                    speedtestFragment2.dialogBuilder = new SimpleMonsterDialog(speedtestFragment2.monsterController);
                }
                // On OK, MonsterDialogClickListener kind 0 saves the apps flag and clears the
                // first-run flag.
                speedtestFragment2.dialogBuilder.setPrimaryButton(speedtestFragment2.getString(R.string.txt_ok), new MonsterDialogClickListener(0));
                View view = speedtestFragment2.resultsList;
                // The tip needs the list at an alpha of exactly 1.0, so nothing shows while it is
                // fading or hidden, although the OK button has already been set.
                if (view != null && view.getAlpha() == 1.0f) {
                    View resultsView = speedtestFragment2.resultsList;
                    String title = speedtestFragment2.getString(R.string.txt_monster_results);
                    String message = speedtestFragment2.getString(R.string.txt_monster_results_desc);
                    StringPair stringPair = new StringPair();
                    stringPair.title = title;
                    stringPair.message = message;
                    // The title and message travel on the list's tag, and the display step below
                    // reads them back only if the tag is a StringPair, so without this tag nothing
                    // would be shown.
                    resultsView.setTag(stringPair);
                    boolean shouldShow = AppPerformance.shouldShow(speedtestFragment2.testResult);
                    SimpleMonsterDialog simpleMonsterDialog = speedtestFragment2.dialogBuilder;
                    RecyclerView recyclerView = speedtestFragment2.resultsList;
                    // Inflated with the application context and no parent, then added to the
                    // dialog's extra container below.
                    View inflate = LayoutInflater.from(Application.instance.getApplicationContext()).inflate(R.layout.layout_monster_view_result, null);
                    ((CircularTextView) inflate.findViewById(R.id.awesomegoodgoesgreat)).setTextColor(PerformanceColors.INSTANCE.getColorAwesomeText());
                    ((CircularTextView) inflate.findViewById(R.id.high_speed)).setTextColor(PerformanceColors.INSTANCE.getColorRocketText());
                    // The divider is visible only when AppPerformance.shouldShow accepts the
                    // current result.
                    inflate.findViewById(R.id.divider).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    View[] views = {inflate};
                    // Shows the dialog anchored to the results list, with the inflated legend as extra content
                    if (!simpleMonsterDialog.host.attached) {
                        Logger.log("SimpleMonsterDialog", "Monster layout not ready yet");
                    } else if (recyclerView != null) {
                        PreferencesManager.getInstance().getClass();
                        // With the monster turned off in preferences, the tip is skipped entirely.
                        if (PreferencesManager.isMonsterEnabled()) {
                            View highlightView = simpleMonsterDialog.arrowView;
                            if (highlightView == null) {
                                Logger.log("SimpleMonsterDialog", "View not ready yet, called in show()");
                            } else {
                                // Old extra views are cleared before the legend is added, so
                                // repeated calls do not stack legends in the container.
                                simpleMonsterDialog.clearExtraViews();
                                simpleMonsterDialog.extraContainer = (LinearLayout) simpleMonsterDialog.rootView.findViewById(R.id.monster_extra_container);
                                View extraView = views[0];
                                if (extraView != null) {
                                    simpleMonsterDialog.extraViews.add(extraView);
                                    simpleMonsterDialog.extraContainer.addView(extraView);
                                }
                                Object tag = recyclerView.getTag();
                                if (tag instanceof StringPair) {
                                    // The arrow is made visible only when a StringPair tag is
                                    // found, the same condition under which the dialog is
                                    // displayed.
                                    highlightView.setVisibility(View.VISIBLE);
                                    simpleMonsterDialog.anchorList = recyclerView;
                                    StringPair pair = (StringPair) tag;
                                    simpleMonsterDialog.title = pair.title;
                                    simpleMonsterDialog.message = pair.message;
                                    // The anchor, title and message must all be set before
                                    // display, because it reads them.
                                    simpleMonsterDialog.display(0);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
