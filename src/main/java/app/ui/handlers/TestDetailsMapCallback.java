/*
 * Sets up the test details map once it is ready. It stores the map in the activity's
 * GoogleMapManager, adds a marker click listener, applies the map_dark_night style, and turns off
 * rotation, scrolling, zoom, the toolbar and all gestures. It then moves and animates the camera
 * to the activity's location. The style and setting steps read the stored map and check it for
 * null, so with a null argument they act on whatever map was stored before, if any.
 */
package app.ui.handlers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import logging.Logger;
import maps.GoogleMapManager;
import maps.MapMarkerClickListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public final class TestDetailsMapCallback implements OnMapReadyCallback {
    public final TestDetailsActivity activity;

    public TestDetailsMapCallback(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public final void onMapReady(GoogleMap googleMap) {
        TestDetailsActivity testDetailsActivity = this.activity;
        GoogleMapManager mapManager = testDetailsActivity.mapManager;
        if (googleMap != null) {
            mapManager.map = googleMap;
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            mapManager.map.setOnMarkerClickListener(new MapMarkerClickListener());
        }
        // The style is loaded from a raw resource; any exception from setMapStyle is logged as a
        // warning and the remaining settings still apply.
        MapStyleOptions loadRawResourceStyle = MapStyleOptions.loadRawResourceStyle(testDetailsActivity, R.raw.map_dark_night);
        GoogleMapManager googleMapManager = testDetailsActivity.mapManager;
        GoogleMap googleMap2 = googleMapManager.map;
        if (googleMap2 != null) {
            try {
                googleMap2.setMapStyle(loadRawResourceStyle);
            } catch (Exception e) {
                Logger.warn(e, "GoogleMapManager");
            }
        }
        GoogleMap googleMap3 = testDetailsActivity.mapManager.map;
        if (googleMap3 != null) {
            googleMap3.getUiSettings().setScrollGesturesEnabled(false);
        }
        GoogleMap googleMap4 = testDetailsActivity.mapManager.map;
        if (googleMap4 != null) {
            googleMap4.getUiSettings().setZoomGesturesEnabled(false);
        }
        GoogleMap googleMap5 = googleMapManager.map;
        if (googleMap5 != null) {
            googleMap5.getUiSettings().setMapToolbarEnabled(false);
            googleMapManager.map.getUiSettings().setAllGesturesEnabled(false);
        }
        GoogleMap googleMap6 = testDetailsActivity.mapManager.map;
        if (googleMap6 != null) {
            googleMap6.getUiSettings().setAllGesturesEnabled(false);
        }
        // Both camera calls use the activity's location; moveCamera places the camera first and
        // animateCamera then runs from that position.
        testDetailsActivity.mapManager.moveCamera(testDetailsActivity.location, 0.0f);
        testDetailsActivity.mapManager.animateCamera(testDetailsActivity.location, 500);
    }
}
