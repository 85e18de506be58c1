/*
 * Editor-action listener shared by two screens, with its kind choosing the target and its cast.
 * Kind 0 sends the message typed in MessageMonsterActivity. Any other kind treats the edit as a
 * new label for the result in TestDetailsActivity: it refreshes the markers, then rebuilds that
 * result's marker icon from its name and rating and tracks the rename. Both consume only the done
 * action and return false otherwise, so the editor's default handling runs for other actions.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import maps.GoogleMapManager;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import model.SpeedTestResult;
import app.performance.AppPerformance;
import app.performance.PerformanceConfig;
import app.performance.SpeedRating;
import ui.Analytics;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object target;
    public final int kind;

    public EditorActionHandler(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Object obj = this.target;
        switch (kind) {
            case 0:
                // 6 is EditorInfo.IME_ACTION_DONE. Returning true marks the event as handled.
                if (actionId == 6) {
                    MessageMonsterActivity.sendMessage((MessageMonsterActivity) obj);
                    return true;
                }
                return false;
            default:
                if (actionId == 6) {
                    TestDetailsActivity testDetailsActivity = (TestDetailsActivity) obj;
                    // refreshMarkers runs first. Then the single marker keyed by this result's id
                    // gets the result as its tag and an icon built from the result's name and
                    // rating.
                    testDetailsActivity.refreshMarkers();
                    GoogleMapManager mapManager = testDetailsActivity.mapManager;
                    SpeedTestResult speedTestResult = testDetailsActivity.speedTestResult;
                    // getClass only dereferences mapManager, so a null manager throws here before
                    // the result is checked.
                    mapManager.getClass();
                    if (speedTestResult != null) {
                        String str = speedTestResult.name;
                        PerformanceConfig performanceConfig = Application.getDataService();
                        // ensureLoaded runs before requirements is read, so classify receives the
                        // loaded requirements.
                        performanceConfig.ensureLoaded();
                        SpeedRating create = AppPerformance.classify(performanceConfig.requirements, speedTestResult);
                        Marker marker = (Marker) mapManager.markers.get(speedTestResult.id);
                        // A result without a marker is skipped silently, but the rename is still
                        // tracked and the action still consumed.
                        if (marker != null) {
                            marker.setTag(speedTestResult);
                            marker.setIcon(mapManager.iconFactory.createIcon(str, create));
                        }
                    }
                    Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
                    return true;
                }
                return false;
        }
    }
}
