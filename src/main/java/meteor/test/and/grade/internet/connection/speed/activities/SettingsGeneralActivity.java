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

/**
 * General settings: swipe-menu toggle, Wi-Fi manager link, and location permission status.
 */
public class SettingsGeneralActivity extends AppBaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public SettingsGeneralActivity instance;
    public TextView permissionStatus;
    public Button permissionButton;
    public SwitchCompat swipeMenuSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applySelectedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(2131558436);
        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(2131362515);
        toolbar.setTitle(getString(2131951767));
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
        // Counts as granted when either fine or coarse location is granted; the denied state needs
        // both to be missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionStatus.setText(2131951805);
            // The theme's colour attributes are named: Debian's aapt gives attrs type id 1, so the
            // first build's 0x7f0403d9 and 0x7f0403da cannot be kept.
            permissionStatus.setTextColor(PerformanceColors.INSTANCE.getAttrColor(this, R.attr.colorPermissionDenied));
            permissionButton.setText(2131952030);
            return;
        }
        permissionStatus.setText(2131951806);
        permissionStatus.setTextColor(PerformanceColors.INSTANCE.getAttrColor(this, R.attr.colorPermissionGranted));
        permissionButton.setText(2131952037);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks after returning from request 100, whatever the result code, since the
        // permission may have changed elsewhere.
        if (requestCode == 100)
            updatePermissionState();
    }
}
