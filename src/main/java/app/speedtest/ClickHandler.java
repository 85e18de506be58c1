/*
 * One click listener covers five unrelated actions, and the final kind field chooses which one
 * runs. The two untyped payloads, first and second, are cast to whatever that branch expects. Kind
 * 0 records the data-usage choice and opens the system data usage screen. Kind 1 runs an optional
 * listener and then tears down a SimpleMonsterDialog. Kind 2 closes a bottom sheet and may restart
 * the app service. Kind 3 opens the details of a history result. Every other kind, including the 4
 * set by the two-argument constructor, starts an Intent from a Context.
 */
package app.speedtest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import speedtest.HistoryFragment;
import results.ResultDetails;
import model.SpeedTestResult;
import ui.Analytics;
import ui.AppUtils;
import monster.dialog.MonsterTouchController;
import monster.dialog.SimpleMonsterDialog;
import prefs.PreferencesManager;
import logging.Logger;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value other than 0 to 3 falls through to the
     * Intent-starting default branch.
     */
    public final int kind;
    /**
     * The payload types depend on kind and are not checked when the handler is built, so a
     * mismatched pair fails with ClassCastException only when the view is clicked.
     */
    public final Object first;
    public final Object second;

    public ClickHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            case 0:
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
                // The analytics event fires on every click, but the preference flag is written
                // only when the CheckBox passed as second is ticked, and an unticked box leaves
                // the stored flag unchanged.
                if (((CheckBox) second).isChecked()) {
                    PreferencesManager.getInstance().getClass();
                    PreferencesManager.setFlag("pref_monster_dialog_data_usage");
                }
                Context context = ((SpeedtestFragment) first).getContext();
                Random random = AppUtils.random;
                // Opens the system data usage screen
                try {
                    // Names the settings app's data usage activity explicitly; on a device without
                    // it the ActivityNotFoundException is logged and the click ends quietly, as
                    // does an IllegalStateException.
                    Intent intent = new Intent("android.intent.action.MAIN", null);
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logException(e, "Utils");
                } catch (IllegalStateException e) {
                    Logger.logException(e, "Utils");
                }
                return;
            case 1:
                // The caller's own listener runs before the dialog is hidden, and a null listener
                // just skips that step.
                View.OnClickListener onClickListener = (View.OnClickListener) second;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                SimpleMonsterDialog simpleMonsterDialog = (SimpleMonsterDialog) first;
                // While the shown flag is set, a click only clears it and leaves the dialog up, so
                // teardown happens on a click that finds shown already false.
                if (simpleMonsterDialog.shown) {
                    simpleMonsterDialog.shown = false;
                } else {
                    MonsterTouchController controller = simpleMonsterDialog.host;
                    if (!controller.attached) {
                        Logger.log("SimpleMonsterDialog", "Monster layout not ready yet");
                    } else if (simpleMonsterDialog.visibility != View.INVISIBLE) {
                        simpleMonsterDialog.visibility = View.INVISIBLE;
                        simpleMonsterDialog.title = "";
                        simpleMonsterDialog.message = "";
                        // Both buttons lose their listeners as well as their visibility, so the
                        // next display must set its buttons again.
                        View primaryButton = simpleMonsterDialog.positiveButton;
                        primaryButton.setVisibility(View.GONE);
                        primaryButton.setOnClickListener(null);
                        View secondaryButton = simpleMonsterDialog.negativeButton;
                        secondaryButton.setVisibility(View.GONE);
                        secondaryButton.setOnClickListener(null);
                        simpleMonsterDialog.detachViews();
                        // A non-null anchorList means the dialog was anchored to a list, as the
                        // results tip does, so the arrow is hidden together with the anchor.
                        if (simpleMonsterDialog.anchorList != null) {
                            simpleMonsterDialog.anchorList = null;
                            simpleMonsterDialog.arrowView.setVisibility(View.GONE);
                        }
                        // The shade, the monster and its drop target go back into the parent in
                        // this order, then the monster is unlocked and returns to its anchor.
                        controller.parent.addView(controller.shadow);
                        controller.parent.addView(controller.container);
                        controller.parent.addView(controller.monsterIcon);
                        controller.cancelDrag();
                    }
                }
                return;
            case 2:
                ((BottomSheetDialog) second).dismiss();
                SettingsDataCollectionActivity settingsDataCollectionActivity = (SettingsDataCollectionActivity) first;
                // When the screen was reached from the GDPR agreement, the service is not
                // restarted here.
                if (settingsDataCollectionActivity.getFromGdprAgreement()) {
                    return;
                }
                Application.getInstance().restartService();
                return;
            case 3:
                // The keyboard is hidden even when the fragment turns out to be detached and
                // nothing opens.
                AppUtils.hideKeyboard(view);
                HistoryFragment resultsFragmentHost = (HistoryFragment) first;
                Activity activity = resultsFragmentHost.getActivity();
                if (activity != null) {
                    ResultDetails resultDetails = (ResultDetails) second;
                    SpeedTestResult speedTestResult = resultDetails.result;
                    Intent intent = new Intent(activity, TestDetailsActivity.class);
                    // The details screen gets the result's id under "SPEEDTEST_ID", and its reply
                    // returns to the activity with request code 4000.
                    intent.putExtra("SPEEDTEST_ID", speedTestResult.id);
                    Analytics.INSTANCE.trackEvent("tap_history_speedtestdetails");
                    activity.startActivityForResult(intent, 4000);
                    return;
                }
                return;
            default:
                // Reached through the two-argument constructor, which sets kind 4 with the Intent
                // in first and the Context in second; a missing target activity is logged and not
                // rethrown.
                try {
                    ((Context) second).startActivity((Intent) first);
                    return;
                } catch (ActivityNotFoundException e) {
                    android.util.Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e);
                    return;
                }
        }
    }

    /**
     * Stores the arguments crosswise to match the casts in the default branch: the context goes
     * into second and the intent into first.
     */
    public ClickHandler(Context context, Intent intent) {
        this.kind = 4;
        this.second = context;
        this.first = intent;
    }
}
