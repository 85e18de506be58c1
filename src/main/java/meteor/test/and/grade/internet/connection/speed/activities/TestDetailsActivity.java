/*
 * Shows the stored details of one speed test, looked up by the "SPEEDTEST_ID" long extra: rating
 * circles and badges, data totals, network info, per-app ratings and a map of where the test ran.
 * onCreate binds the views and scales the circles from the AWESOME and POOR performance
 * requirements. It then fills them from a ResultDetails built around the loaded result. The menu
 * switches the name between plain text and an editor; saving runs in the background and sets
 * resultChanged, which onBackPressed reports to the caller. The MapView follows the activity
 * lifecycle, and the map manager exists only between onResume and onStop.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import maps.GoogleMapManager;

import ui.AppUtils;
import ui.Analytics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import app.ui.PostedAction;
import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.EditorActionHandler;
import app.ui.handlers.TestDetailsMapCallback;
import app.ui.handlers.SpeedTestResultTask;

import listeners.MonsterDialogCallback;

import share.ShareCardView;

import logging.Logger;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.SpeedTestDao;

import model.SpeedTestResult;
import results.ResultDetails;

import app.performance.PerformanceConfig;
import app.performance.PerformanceRequirements;
import app.performance.SpeedRating;

public class TestDetailsActivity extends AppBaseActivity {

    /**
     * Static, so every instance shares the values written by the most recent onCreate. Each is the
     * AWESOME minimum divided by 1000 and serves as the full-scale value of its circle.
     */
    public static float maxDownloadSpeed, maxUploadSpeed;

    /**
     * Loaded from the database in onCreate. It stays null when no id was passed, and then
     * resultDetails stays null too and the detail views are left unfilled.
     */
    public SpeedTestResult speedTestResult;

    /**
     * Its editing flag decides whether nameEdit or nameText is visible, both in onCreate and in
     * toggleNameEditing.
     */
    public ResultDetails resultDetails;

    public TextView subtitle;

    public TextView nameText;
    public EditText nameEdit;
    public TextView providerView, ipView, latitudeView, longitudeView, downloadDataView, uploadDataView;
    public Circle downloadCircle, uploadCircle, pingCircle;
    public CircularTextView headerBadge, downloadBadge, uploadBadge, pingBadge;
    public View headerContainer;
    public GoogleMapManager mapManager;
    /** Where the test was run; the map is centred on it. */
    public LatLng location;

    public MapView mapView;
    public View noLocationView;
    public View mapContainer;
    public LinearLayout appsContainer;
    /**
     * Set once a rename has been handed off for saving; onBackPressed turns it into the result
     * code.
     */
    public boolean resultChanged = false;

    /**
     * Switches between showing and editing the test name. Leaving edit mode saves the typed name,
     * and entering it focuses the editor and raises the keyboard.
     */
    public final void toggleNameEditing() {
        if (nameEdit == null) {
            return;
        }
        String name = nameEdit.getText().toString();
        // The check runs before the flag flips. An empty editor therefore blocks both leaving and
        // entering edit mode, and it only shows an error on the field.
        if (name.isEmpty()) {
            nameEdit.requestFocus();
            nameEdit.setError(getResources().getString(R.string.name_could_not_be_empty));
            return;
        }
        resultDetails.editing = !resultDetails.editing;
        nameEdit.setVisibility(resultDetails.editing ? View.VISIBLE : View.GONE);
        nameText.setVisibility(!resultDetails.editing ? View.VISIBLE : View.GONE);
        nameText.setText(nameEdit.getText().toString());

        // Only when edit mode has just been left is the name stored on the in-memory result. The
        // same name is also handed to SpeedTestResultTask on the thread pool, so this method does
        // not wait for the database write.
        if (!resultDetails.editing) {
            SpeedTestResult speedTestResult = this.speedTestResult;
            if (!name.isEmpty()) {
                speedTestResult.name = name;
            }
            SpeedTestDao dao = SpeedTestDatabase.getInstance(getApplicationContext()).speedTestDao();
            new SpeedTestResultTask(dao, speedTestResult, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            resultChanged = true;
        }
        if (resultDetails.editing) {
            nameEdit.requestFocus();
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE. The null check covers a
            // missing service, in which case the keyboard simply isn't shown.
            InputMethodManager inputMethodManager = (InputMethodManager) Application.getInstance().getApplicationContext()
                    .getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            AppUtils.hideKeyboard(nameEdit);
        }
    }

    @Override
    public final void onBackPressed() {
        // The code is 1 after a rename and -1 otherwise; -1 is the value of Activity.RESULT_OK.
        // The result must be set before finish() for the caller to receive it.
        setResult(resultChanged ? 1 : -1, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Only the first call is guarded; the lines after it use actionBar directly.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Logger.w(e, "TestDetailsActivity");
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.testdetails_actionbar_title);
        toolbar.setNavigationOnClickListener(new MonsterDialogCallback(this, 11));
        View ll_test_details = findViewById(R.id.ll_test_details);
        appsContainer = ll_test_details.findViewById(R.id.apps_in_testdetails);
        findViewById(R.id.bottom_sheet_speedtest_initializer).setVisibility(View.GONE);
        nameEdit = ll_test_details.findViewById(R.id.name_edit_in_testdetails);
        nameText = ll_test_details.findViewById(R.id.name_in_testdetails);
        subtitle = ll_test_details.findViewById(R.id.subtitle_in_testdetails);
        headerBadge = ll_test_details.findViewById(R.id.header_badge_in_testdetails_header);
        headerContainer = ll_test_details.findViewById(R.id.header_in_history_cards);
        noLocationView = ll_test_details.findViewById(R.id.no_location_information_in_testdetails);
        mapContainer = ll_test_details.findViewById(R.id.map_container_in_testdetails);
        downloadBadge = ll_test_details.findViewById(R.id.download_badge_in_testdetails);
        downloadCircle = ll_test_details.findViewById(R.id.download_circle_in_testdetails);
        uploadBadge = ll_test_details.findViewById(R.id.upload_badge_in_testdetails);
        uploadCircle = ll_test_details.findViewById(R.id.upload_circle_in_testdetails);
        pingBadge = ll_test_details.findViewById(R.id.ping_badge_in_testdetails);
        pingCircle = ll_test_details.findViewById(R.id.ping_circle_in_testdetails);
        downloadDataView = ll_test_details.findViewById(R.id.downloaddata_view_in_testdetails);
        uploadDataView = ll_test_details.findViewById(R.id.uploaddata_view_in_testdetails);
        latitudeView = ll_test_details.findViewById(R.id.ping_view_in_testdetails);
        longitudeView = ll_test_details.findViewById(R.id.jitter_view_in_testdetails);
        providerView = ll_test_details.findViewById(R.id.provider_view_in_testdetails);
        ipView = ll_test_details.findViewById(R.id.ip_view_in_testdetails);

        PerformanceConfig performanceConfig = Application.getDataService();
        performanceConfig.ensureLoaded();
        PerformanceRequirements performanceRequirements = performanceConfig.requirements;
        // The ping circle spans the latency gap between the POOR and AWESOME limits. For example,
        // limits of 100 and 20 give a range of 80, with 20 passed on as the awesome threshold.
        int poorPing = (int) performanceRequirements.getRequirement(SpeedRating.POOR).maxLatency;
        int awesomePing = (int) performanceRequirements.getRequirement(SpeedRating.AWESOME).maxLatency;
        pingCircle.setMaxValue(poorPing - awesomePing);
        pingCircle.setMaxAwesomePingValue(awesomePing);

        // Dividing by 1000 scales the requirement for the circle, so a minimum of 50000 becomes
        // 50.0.
        maxDownloadSpeed = performanceRequirements.getRequirement(SpeedRating.AWESOME).minDownload / 1000.0f;

        downloadCircle.setMaxValue(maxDownloadSpeed);

        maxUploadSpeed = performanceRequirements.getRequirement(SpeedRating.AWESOME).minUpload / 1000.0f;
        uploadCircle.setMaxValue(maxUploadSpeed);
        // -1 marks a missing extra; no result is loaded then, and the map placeholder is shown
        // later.
        long longExtra = getIntent().getLongExtra("SPEEDTEST_ID", -1);
        if (longExtra != -1) {
            speedTestResult = SpeedTestDatabase.getInstance(this).speedTestDao().getSpeedTestById(longExtra);
            // location is taken from the stored coordinates even when they are zero; the
            // visibility check at the end decides whether the map is shown.
            resultDetails = new ResultDetails(speedTestResult, true);
            location = new LatLng(speedTestResult.latitude, speedTestResult.longitude);
        }
        if (resultDetails != null) {
            nameEdit.setText(resultDetails.result.name);
            nameText.setText(resultDetails.result.name);
            subtitle.setText(resultDetails.subtitle);
            headerBadge.setPerformance(resultDetails.rating);
            headerContainer.setVisibility(View.VISIBLE);

            nameEdit.setVisibility(resultDetails.editing ? View.VISIBLE : View.GONE);
            nameText.setVisibility(!resultDetails.editing ? View.VISIBLE : View.GONE);

            // Both circles start at zero before AppUtils.updateCircleDisplay sets them from the
            // stored speeds against the shared maximum.
            downloadCircle.setValue(0.0f);
            uploadCircle.setValue(0.0f);

            AppUtils.updateCircleDisplay(this, downloadCircle, maxDownloadSpeed, speedTestResult.downloadSpeed);
            downloadCircle.setLabel(getResources().getString(R.string.download_circle_label));
            downloadCircle.setColor(resultDetails.downloadColor);
            downloadBadge.setPerformance(resultDetails.downloadRating);

            AppUtils.updateCircleDisplay(this, uploadCircle, maxUploadSpeed, speedTestResult.uploadSpeed);
            uploadCircle.setLabel(getResources().getString(R.string.upload_circle_label));
            uploadCircle.setColor(resultDetails.uploadColor);
            uploadBadge.setPerformance(resultDetails.uploadRating);

            pingCircle.setLabel(getResources().getString(R.string.ping_circle_label));
            pingCircle.setColor(resultDetails.pingColor);
            // The ping circle is only ever full (AWESOME) or at its minimum (any other rating).
            // The measured latency is passed separately by setPingValue.
            if (resultDetails.pingRating == SpeedRating.AWESOME) {
                pingCircle.setValue(pingCircle.getMaxValue());
            } else {
                pingCircle.setValue(pingCircle.getMinValue());
            }
            pingCircle.setPingValue(resultDetails.result.latency);
            pingBadge.setPerformance(resultDetails.pingRating);
            // Sizes are divided by 1000 twice and shown with two decimals, so 2500000 becomes
            // "2.50" followed by the mb string.
            downloadDataView.setText(String.format("%.02f %s", resultDetails.result.downloadSize / 1000.0f / 1000.0f, getResources().getString(R.string.mb)));
            uploadDataView.setText(String.format("%.02f %s", resultDetails.result.uploadSize / 1000.0f / 1000.0f, getResources().getString(R.string.mb)));
            // Concatenating with "" turns the double into its default text, so a missing
            // coordinate shows as "0.0".
            latitudeView.setText(resultDetails.result.latitude + "");
            longitudeView.setText(resultDetails.result.longitude + "");
            ipView.setText(resultDetails.result.publicIp);
            providerView.setText(resultDetails.result.networkName);


            ArrayList<View> appViews = new ArrayList<>();

            String appsJson = resultDetails.result.appPerformance;
            // Older results have no stored app ratings; build and persist them now
            if (appsJson == null || appsJson.isEmpty()) {
                JSONObject appsObject = AppUtils.buildAppsJson(this.speedTestResult);
                long id = this.speedTestResult.id;
                // The update is skipped when no JSON could be built or the id is -1. appsJson then
                // stays null or empty, and the parse below fails into the catch, which covers both
                // JSONException and NullPointerException.
                if (!(appsObject == null || id == -1)) {
                    SpeedTestDao dao = SpeedTestDatabase.getInstance(this).speedTestDao();
                    dao.updateAppPerformance(id, appsObject.toString());

                    // The result is reread so resultDetails carries the newly stored
                    // appPerformance, which the share card later receives through resultDetails.
                    this.resultDetails.result = dao.getSpeedTestById(id);
                    appsJson = appsObject.toString();
                }
            }
            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Expects an object whose "apps" array holds entries with "icon_path", "name" and
                // "performance" strings.
                JSONArray appsArray = new JSONObject(appsJson).getJSONArray("apps");
                for (int i = 0; i < appsArray.length(); i++) {
                    JSONObject app = appsArray.getJSONObject(i);
                    View itemView = inflater.inflate(R.layout.apps_list_item_layout, null, false);

                    ImageView iconView = itemView.findViewById(R.id.app_icon_listitem_appslayout);
                    ImageView ratingView = itemView.findViewById(R.id.rating_icon_listitem_appslayout);
                    TextView nameView = itemView.findViewById(R.id.app_name_listitem_appslayout);
                    // getIdentifier looks up a drawable by the stored name in this package and
                    // returns 0 when none exists.
                    iconView.setImageResource(Integer.parseInt(String.valueOf(getResources().getIdentifier(app.getString("icon_path"), "drawable", getPackageName()))));

                    nameView.setText(app.getString("name"));
                    String performance = app.getString("performance");
                    // Mapping happens in two steps: the string picks an index, and the index picks
                    // a drawable. Unknown strings keep -1 and fall to the default branch, as does
                    // POOR's index 4, so both get the poor background.
                    int ratingIndex = -1;
                    switch (performance) {
                        case "ROCKET":
                            ratingIndex = 3;
                            break;
                        case "OK":
                            ratingIndex = 2;
                            break;
                        case "POOR":
                            ratingIndex = 4;
                            break;
                        case "AWESOME":
                            ratingIndex = 0;
                            break;
                        case "VERY_GOOD":
                            ratingIndex = 1;
                            break;
                    }
                    switch (ratingIndex) {
                        case 0:
                            ratingView.setImageResource(R.drawable.awesome_background);
                            break;
                        case 1:
                            ratingView.setImageResource(R.drawable.very_good_background);
                            break;
                        case 2:
                            ratingView.setImageResource(R.drawable.ok_background);
                            break;
                        case 3:
                            ratingView.setImageResource(R.drawable.rocket_background);
                            break;
                        default:
                            ratingView.setImageResource(R.drawable.poor_background);
                            break;
                    }
                    appViews.add(itemView);
                }
            } catch (JSONException | NullPointerException e) {
                Logger.w(e, "TestDetailsActivity");
            }

            // The container is emptied first so only this result's rows appear.
            appsContainer.removeAllViews();
            Iterator<View> it = appViews.iterator();
            while (it.hasNext()) {
                appsContainer.addView(it.next());
            }
            // The weight sum equals the row count, so four apps give a sum of 4.
            appsContainer.setWeightSum(appViews.size());

            nameEdit.setOnEditorActionListener(new EditorActionHandler(this, 1));
        }
        mapView = findViewById(R.id.map_in_testdetails);
        if (mapView != null) {
            // MapView needs each lifecycle event forwarded to it. It is given the saved state here
            // so the map can restore itself.
            mapView.onCreate(savedInstanceState);
        }

        // A zero latitude or a zero longitude is treated as "no location", and the placeholder is
        // shown instead of the map. When no id was passed, speedTestResult is null and the
        // placeholder is shown as well.
        if (speedTestResult != null && speedTestResult.latitude != 0.0 && speedTestResult.longitude != 0.0) {
            mapContainer.setVisibility(View.VISIBLE);
        } else {
            noLocationView.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the marker of this test on the map again, e.g. after a rename. */
    public final void refreshMarkers() {
        if (mapManager == null || speedTestResult == null) {
            return;
        }
        // Both the manager's marker list and the map's drawn objects are cleared, so only this
        // test's marker is left afterwards.
        mapManager.markers.clear();
        if (mapManager.map != null) {
            mapManager.map.clear();
        }
        mapManager.showMarker(speedTestResult, 0.0f);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // The MapView is destroyed before the activity's own teardown runs.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Edit toggles the name editor; share builds a card, and every other item goes to the
        // superclass.
        if (itemId == R.id.btn_edit_name_test_details) {
            toggleNameEditing();
            return true;
        } else if (itemId != R.id.btn_share_test_details) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // The analytics event is sent before the card is built. The ShareCardView gets the
            // share_test_card container and resultDetails, which is null when no id was passed.
            Analytics.INSTANCE.trackEvent("tap_history_share_speedtestdetails");
            ShareCardView shareHelper = new ShareCardView(this, (ViewGroup) findViewById(R.id.share_test_card), resultDetails);
            // The action is posted to the card container's message queue instead of being run at
            // once.
            shareHelper.cardContainer.post(new PostedAction(shareHelper, 8));
            return true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new manager is made on every resume and dropped in onStop. The map callback then
        // receives this activity once the map is ready.
        mapManager = new GoogleMapManager(this);
        if (mapView != null) {
            mapView.onResume();
            mapView.getMapAsync(new TestDetailsMapCallback(this));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public final void onStop() {
        // Clearing the manager first means refreshMarkers does nothing while the activity is
        // stopped.
        mapManager = null;
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }
}
