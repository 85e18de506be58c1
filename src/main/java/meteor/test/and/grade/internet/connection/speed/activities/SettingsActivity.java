/*
 * Builds the settings screen and wires the toolbar and buttons to SettingsClickListener by index.
 * onCreate hashes the SDK config id from its UTF-8 bytes, reading two bytes per block, then one
 * tail byte, then a final mixing pass. It reduces the hash to a small number and appends that
 * number to the version text. It also loads the monster and holiday switches from preferences
 * before attaching a CheckedChangeListener to each. setMonsterVisible and setHolidayMode apply a
 * switch state: each logs an analytics event and writes the preference, then shows or hides the
 * monster controller or the animated items held in the activity's helper.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import holiday.DialogHelper;
import holiday.DialogItem;

import prefs.PreferencesManager;

import monster.dialog.MonsterLayoutListener;
import monster.dialog.MonsterTouchController;

import ui.Analytics;
import ui.AppUtils;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.CheckedChangeListener;
import app.ui.handlers.PerformanceClickListener;
import app.ui.handlers.SettingsClickListener;

import app.filter.SdkEntryPoint;

import logging.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class SettingsActivity extends AppBaseActivity {
    public SwitchCompat monsterSwitch, holidaySwitch;
    public MonsterTouchController monsterView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set up action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        toolbar.setTitle(R.string.settings_title);
        setSupportActionBar(toolbar);
        // The support action bar can be null; the catch logs the NullPointerException instead of
        // crashing, and the navigation listener below is still attached.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        } catch (NullPointerException e) {
            Logger.warn(e, "SettingsActivity");
        }
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));

        View generalSettingsButton = findViewById(R.id.general_button);
        generalSettingsButton.setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.rate_us_button).setOnClickListener(new SettingsClickListener(this, 2));

        long testId;
        String idString = SdkEntryPoint.getSdkConfigId(Application.getAnalyticsService().getRaltaTiaSdk().getContext()); // may be null or empty
        // A null or empty id skips the hash, and testId falls back to 100.
        if (idString != null && !idString.isEmpty()) {
            // 32-bit murmur-style hash of the id (two bytes per block), mapped to 1..100
            byte[] bytes = idString.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            // Bytes are read two at a time; for "abc" pairCount is 1 and pairedLength is 2, which
            // leaves the third byte for the tail step.
            int pairCount = length / 2;
            int hash = -137723950;
            int index = 0;
            int pairedLength = pairCount * 2;
            while (index < pairedLength) {
                // Each block puts the first byte in bits 16-23 and the second in bits 0-7, both
                // masked with 0xff so they count as unsigned.
                int block = ((bytes[index] & 0xff) << 16 | bytes[index + 1] & 0xff) * -862048943;
                // Each shift pair is a 32-bit rotation: (x >>> 17 | x << 15) rotates left by 15,
                // and (x >>> 19 | x << 13) on the next line rotates left by 13.
                int mixed = hash ^ (block >>> 17 | block << 15) * 461845907;
                hash = (mixed >>> 19 | mixed << 13) * 5 - 430675100;
                index += 2;
            }
            int remainder = length & 1;
            // The tail byte is not masked, so a value above 0x7f enters the block sign-extended as
            // a negative int.
            byte lastByte = remainder >= 1 ? bytes[pairedLength] : (byte) 0;
            if (remainder > 0) {
                // The tail gets the same multiply-rotate-multiply as a block but skips the
                // rotate-by-13 step that follows each pair.
                int block = lastByte * -862048943;
                hash ^= (block << 15 | block >>> 17) * 461845907;
            }
            // The byte length is XORed in before the final rounds of shifts and multiplies.
            int finalHash = hash ^ length;
            finalHash = (finalHash ^ finalHash >>> 16) * -2048144789;
            finalHash = (finalHash ^ finalHash >>> 13) * -1028477387;
            finalHash = finalHash ^ finalHash >>> 16;
            // -(~h + 1) equals h in two's-complement arithmetic, so both branches pass finalHash
            // to Math.abs; an absolute value of 12345 then gives 12345 % 100 + 1 = 46.
            testId = Math.abs((0x80000000 & finalHash) != 0 ? -(~finalHash + 1) : finalHash) % 100 + 1;
        } else {
            testId = 100L;
        }

        TextView testIdHeader = (TextView) findViewById(R.id.testIdHeader);
        TextView testIdTextView = (TextView) findViewById(R.id.testId);
        // The raw id goes into testIdTextView, and PerformanceClickListener receives that view
        // together with its header below.
        testIdTextView.setText(idString);

        String versionString = AppUtils.getAppVersion(this) + " (" + AppUtils.getShortAppVersion(this) + ")";
        // The line reads "<version> (<short version>) (<testId>)", ending in "(46)" for the
        // example hash above.
        versionString = versionString + " (" + testId + ")";
        TextView versionDisplay = (TextView) findViewById(R.id.version);
        versionDisplay.setText(versionString);
        versionDisplay.setClickable(true);
        versionDisplay.setOnClickListener(new PerformanceClickListener(testIdTextView, testIdHeader));

        this.monsterSwitch = (SwitchCompat) findViewById(R.id.monster_switch);
        // The switch is set before its listener is attached, because setChecked fires an attached
        // OnCheckedChangeListener.
        monsterSwitch.setChecked(PreferencesManager.getInstance().isMonsterEnabled());
        monsterSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        TextView optionsButton = (TextView) findViewById(R.id.option_menu_option);
        optionsButton.setClickable(true);
        optionsButton.setOnClickListener(new SettingsClickListener(this, 3));

        View holidayLayout = findViewById(R.id.holiday_mode_switch_option);
        // The holiday row and switch are hidden, yet the switch is still loaded from
        // pref_holidays_mode, which defaults to true, and gets its listener.
        holidayLayout.setVisibility(View.GONE);
        this.holidaySwitch = (SwitchCompat) findViewById(R.id.holiday_mode_switch);
        holidaySwitch.setVisibility(View.GONE);
        holidaySwitch.setChecked(PreferencesManager.getInstance().getPreferences().getBoolean("pref_holidays_mode", true));
        holidaySwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

        TextView backToVersionButton = (TextView) findViewById(R.id.back_to_old_version_button);
        // Hidden like the holiday row, but it is still made clickable and wired to listener index
        // 4.
        backToVersionButton.setVisibility(View.GONE);
        backToVersionButton.setClickable(true);
        backToVersionButton.setOnClickListener(new SettingsClickListener(this, 4));
    }

    /**
     * Creates the MonsterTouchController on first use. Turning on saves the preference before
     * showMonster, and turning off calls snapToEdge before clearing the preference.
     */
    public static void setMonsterVisible(SettingsActivity activity, boolean isVisible) {
        if (activity.monsterView == null) {
            activity.monsterView = new MonsterTouchController();
        }
        if (isVisible) {
            Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_on");
            PreferencesManager.getInstance().setMonsterEnabled(true);
            activity.monsterView.showMonster();
        } else {
            Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_switch");
            activity.monsterView.snapToEdge();
            PreferencesManager.getInstance().setMonsterEnabled(false);
        }
    }

    public static void setHolidayMode(@NonNull SettingsActivity activity, boolean holidayChecked) {

        if (holidayChecked) {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_on");
        } else {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_off");
        }
        PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_holidays_mode", holidayChecked).apply();
        // apply() updates the in-memory preferences at once, so this read returns the
        // holidayChecked value just written.
        if (PreferencesManager.getInstance().getPreferences().getBoolean("pref_holidays_mode", true)) {
            Calendar now = Calendar.getInstance();
            int currentMonth = now.get(Calendar.MONTH);
            int currentDay = now.get(Calendar.DAY_OF_MONTH);
            // we want to show the holiday helper from 18th December to 7th January
            if (((currentMonth == Calendar.DECEMBER) && (currentDay >= 18)) ||
                    ((currentMonth == Calendar.JANUARY) && (currentDay <= 7))
                    ) {
                View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                if (rootView != null) {
                    // With no helper yet, a MonsterLayoutListener in mode 1 is registered on the
                    // root view's tree observer; an existing helper is animated again.
                    if (activity.helper == null) {
                        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MonsterLayoutListener(1, activity, rootView));
                    } else {
                        activity.helper.animate();
                    }
                }
            }
        } else {
            DialogHelper helper = activity.helper;
            if (helper != null) {
                ArrayList items = helper.items;
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    DialogItem present = (DialogItem) iterator.next();
                    Iterator eventIterator = ((ArrayList) present.animators).iterator();
                    while (eventIterator.hasNext()) {
                        ValueAnimator animator = (ValueAnimator) eventIterator.next();
                        // Each animator gets a repeat count of 0 and is ended, and the item's icon
                        // is then removed from the helper's container.
                        animator.setRepeatCount(0);
                        animator.end();
                    }
                    ImageView view = present.icon;
                    helper.container.removeView(view);
                }
                // The list is cleared after the loop rather than inside it, so it is not changed
                // while the iterator walks it; helper itself stays assigned, so a later turn-on
                // calls animate() instead of adding a layout listener.
                items.clear();
            }
        }
    }
}
