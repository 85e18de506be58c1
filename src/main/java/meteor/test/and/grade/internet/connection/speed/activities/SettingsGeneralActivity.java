/*
 * Shows general settings: a swipe-menu switch bound to pref_swipe_menu, a Wi-Fi manager entry and
 * a location-permission row, with clicks going to GeneralSettingsClickListener by index.
 * updatePermissionState sets the status text, its colour and the button label from the current
 * location permissions. It runs at the end of onCreate and again when onActivityResult sees
 * request code 100, so the row is refreshed on return from that screen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import prefs.PreferencesManager;

import androidx.core.content.ContextCompat;

import ui.PerformanceColors;
import ui.AppUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.GeneralSettingsClickListener;
import app.ui.handlers.PrefSwipeMenuListener;

import logging.Logger;

import meteor.test.and.grade.internet.connection.speed.R;

public class SettingsGeneralActivity extends AppBaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public SettingsGeneralActivity instance;
    public TextView permissionStatus;
    public Button permissionButton;
    public SwitchCompat swipeMenuSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views get
        // its attributes, including the colour attributes that updatePermissionState reads.
        AppUtils.applySelectedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.general_settings_toolbar);
        toolbar.setTitle(getString(R.string.settings_general_title));
        setSupportActionBar(toolbar);
        try {
            // Only setHomeAsUp is guarded; show() below still throws if the action bar is
            // null.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Logger.warn(e, "SettingsGeneralActivity");
        }
        getSupportActionBar().show();
        toolbar.setNavigationOnClickListener(new GeneralSettingsClickListener(this, 0));

        this.swipeMenuSwitch = (SwitchCompat) findViewById(R.id.swipe_menu_switch);
        // Defaults to false when never stored, and it is set before the listener is attached so
        // setting the first value fires no change.
        boolean swipeMenu = PreferencesManager.getInstance().getPreferences().getBoolean("pref_swipe_menu", false);
        swipeMenuSwitch.setChecked(swipeMenu);
        swipeMenuSwitch.setOnCheckedChangeListener(new PrefSwipeMenuListener());

        TextView optionsButton = (TextView) findViewById(R.id.activate_wifi_manager);
        optionsButton.setClickable(true);
        optionsButton.setOnClickListener(new GeneralSettingsClickListener(this, 1));

        permissionStatus = (TextView) findViewById(R.id.locationServicesStatus);
        permissionButton = (Button) findViewById(R.id.locationServicesButton);
        permissionButton.setOnClickListener(new GeneralSettingsClickListener(this, 2));
        updatePermissionState();
    }

    public final void updatePermissionState() {
        // The state counts as denied only when neither fine nor coarse location is granted; either
        // one alone gives the granted state.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionStatus.setText(R.string.location_permission_denied);
            // The theme's colour attributes are named: Debian's aapt gives attrs type id 1, so the
            // first build's 0x7f0403d9 and 0x7f0403da cannot be kept.
            permissionStatus.setTextColor(PerformanceColors.INSTANCE.getAttrColor(this, R.attr.colorPermissionDenied));
            permissionButton.setText(R.string.location_permission_grant);
            // The early return keeps the denied branch from being overwritten by the granted texts
            // below.
            return;
        }
        permissionStatus.setText(R.string.location_permission_granted);
        permissionStatus.setTextColor(PerformanceColors.INSTANCE.getAttrColor(this, R.attr.colorPermissionGranted));
        permissionButton.setText(R.string.location_permission_manage);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 triggers the refresh, whatever the result code.
        if (requestCode == 100)
            updatePermissionState();
    }
}
