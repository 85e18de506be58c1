/*
 * Routes taps on the speed test screen to actions on a single SpeedtestFragment, with kind
 * choosing the action. Every branch reads and changes state that lives on that fragment, such as
 * its test result, retry button, handler and animator, so the listener itself holds no state. The
 * actions start a test, possibly after showing the monster when location is needed, retry on
 * connectivity, share the current result, open the app chooser, and reset the screen for a new
 * test. Kinds other than 0 to 4 start a test directly.
 */
package app.speedtest;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import callbacks.StartCallback;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import org.json.JSONObject;
import app.datastore.ConnectionConfig;
import app.database.SpeedTestDao;
import results.ResultDetails;
import model.SpeedTestResult;
import app.performance.SpeedRating;
import share.ShareCardView;
import app.ui.PostedAction;
import ui.Analytics;
import ui.AppUtils;
import prefs.PreferencesManager;
import monster.dialog.MonsterTouchController;

public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Used by every branch without a null check, so the listener must be built with a live
     * fragment.
     */
    public final SpeedtestFragment fragment;

    public FragmentClickListener(SpeedtestFragment speedtestFragment, int kind) {
        this.kind = kind;
        this.fragment = speedtestFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SpeedtestFragment speedtestFragment = this.fragment;
                // When the fragment asks for location, this click does not start a test: it
                // enables and shows the monster and registers a StartCallback as its visibility
                // listener. A fragment that is no longer active gets nothing.
                if (speedtestFragment.shouldRequestLocation()) {
                    if (AppUtils.isFragmentActive(speedtestFragment)) {
                        MonsterTouchController monsterTouchController = speedtestFragment.monsterController;
                        monsterTouchController.getClass();
                        PreferencesManager.getInstance().getClass();
                        // The monster-enabled preference is saved before showMonster runs.
                        PreferencesManager.setMonsterEnabled(true);
                        monsterTouchController.showMonster();
                        speedtestFragment.monsterController.setVisibilityListener(new StartCallback(speedtestFragment, true));
                        return;
                    }
                    return;
                }
                speedtestFragment.startTest();
                return;
            case 1:
                Analytics.INSTANCE.trackEvent("tap_home_testagain");
                SpeedtestFragment speedtestFragment2 = this.fragment;
                speedtestFragment2.connectionConfig.getClass();
                // The retry starts a test only when a network is connected. Otherwise it shows the
                // disconnected toast and leaves the retry button blank and unclickable while the
                // spinner runs.
                if (ConnectionConfig.isConnected()) {
                    speedtestFragment2.startTest();
                    return;
                }
                speedtestFragment2.setNavigationEnabled(false);
                speedtestFragment2.progressSpinner.setVisibility(View.VISIBLE);
                // A colour of 0 is fully transparent ARGB, which is how the retry label goes
                // blank, and a Toast duration of 0 is Toast.LENGTH_SHORT.
                speedtestFragment2.retryButton.setTextColor(0);
                speedtestFragment2.retryButton.setClickable(false);
                Toast.makeText(speedtestFragment2.getContext(), speedtestFragment2.getString(R.string.txt_internet_disconnected), 0).show();
                return;
            case 2:
                Analytics analytics = Analytics.INSTANCE;
                analytics.trackEvent("speedtest_fragment", "clicked_share_speedtest");
                SpeedtestFragment speedtestFragment3 = this.fragment;
                ResultDetails resultDetails = new ResultDetails(speedtestFragment3.testResult, false);
                String appsJson = resultDetails.result.appPerformance;
                // Without stored app-performance JSON, it is built from the fragment's result and
                // written to the database and to the in-memory result, so the share card and later
                // reads see the same data. Nothing is written when the builder returns null or the
                // result id is -1, and the field then stays empty.
                if (appsJson == null || appsJson.isEmpty()) {
                    JSONObject buildAppsJson = AppUtils.buildAppsJson(speedtestFragment3.testResult);
                    long resultId = speedtestFragment3.testResult.id;
                    if (buildAppsJson != null && resultId != -1) {
                        SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(speedtestFragment3.getContext()).speedTestDao();
                        String jSONObject = buildAppsJson.toString();
                        speedTestDao.updateAppPerformance(resultId, jSONObject);
                        SpeedTestResult speedTestResult = speedtestFragment3.testResult;
                        speedTestResult.appPerformance = jSONObject;
                        // Points the details back at the fragment's result object, which now
                        // carries the new JSON.
                        resultDetails.result = speedTestResult;
                    }
                }
                SpeedRating rating = resultDetails.rating;
                String eventName;
                // Maps the rating to a share analytics event; ROCKET, AWESOME, VERY_GOOD and OK
                // get their own names, and every other rating is reported as poor.
                switch (rating) {
                    case ROCKET:
                        eventName = "share_generalresult_rocketspeed";
                        break;
                    case AWESOME:
                        eventName = "share_generalresult_awesome";
                        break;
                    case VERY_GOOD:
                        eventName = "share_generalresult_verygood";
                        break;
                    case OK:
                        eventName = "share_generalresult_ok";
                        break;
                    default:
                        eventName = "share_generalresult_poor";
                        break;
                }
                analytics.trackEvent(eventName);
                Activity activity = speedtestFragment3.getActivity();
                // A detached fragment gets no share card, although the share events above have
                // already been tracked.
                if (activity != null) {
                    ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
                    Context requireContext = speedtestFragment3.requireContext();
                    // The card is built inside the R.id.main container of the activity's root
                    // view, and PostedAction kind 8 is posted to the card container so it runs
                    // from the message queue after this click returns.
                    ShareCardView shareCardView = new ShareCardView(requireContext, (ViewGroup) viewGroup.findViewById(R.id.main), resultDetails);
                    shareCardView.cardContainer.post(new PostedAction(shareCardView, 8));
                    return;
                }
                return;
            case 3:
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
                Fragment fragment = this.fragment;
                Context context = fragment.getContext();
                // Request code 0 marks the app chooser's reply when it comes back to the fragment.
                fragment.startActivityForResult(new Intent(context, AppChooserActivity.class), 0, null);
                return;
            case 4:
                SpeedtestFragment speedtestFragment4 = this.fragment;
                // The pending reset runnable is removed and a running animator is ended before
                // resetViewsForTest. Ending an animator jumps it to its final values, so without
                // these steps a late animation could overwrite the freshly reset views.
                SpeedtestFragment.fadeOutView(speedtestFragment4.uploadMeteor);
                speedtestFragment4.smoothProgress.setAlpha(0.0f);
                speedtestFragment4.MainHandler.removeCallbacks(speedtestFragment4.resetRunnable);
                Animator animator = speedtestFragment4.animator;
                if (animator != null && animator.isRunning()) {
                    speedtestFragment4.animator.end();
                }
                speedtestFragment4.resetViewsForTest();
                speedtestFragment4.retryButton.setEnabled(true);
                speedtestFragment4.retryButton.setClickable(true);
                // The bottom layout slides down by the screen height over 400 ms, and the
                // SpeedtestTask is posted 1000 ms later, after that slide has finished.
                speedtestFragment4.bottomLayout.animate().translationY(speedtestFragment4.screenHeight).setDuration(400L).start();
                speedtestFragment4.resetCirclePositions();
                speedtestFragment4.MainHandler.postDelayed(new SpeedtestTask(speedtestFragment4, 1), 1000L);
                speedtestFragment4.clickableLayout.setAlpha(0.0f);
                speedtestFragment4.clickableLayout.setEnabled(false);
                speedtestFragment4.setActionBarTitle(speedtestFragment4.getString(R.string.txt_speed_test));
                return;
            default:
                // Unlike kind 0, this path starts the test with no location check.
                this.fragment.startTest();
                return;
        }
    }
}
