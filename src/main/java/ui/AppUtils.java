/*
 * Static helpers for screens, each working on its own. They read the Application instance, the
 * preferences and the package info, and write only to the views, spans and activities they are
 * given. replaceUrlSpans is where AgreementLinkSpan instances get their url and callback.
 * buildAppsJson pairs the data service's matched apps with a speed test result to rate each app.
 */
package ui;

import meteor.test.and.grade.internet.connection.speed.R;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;

import app.performance.AppPerformance;
import app.performance.PerformanceConfig;
import app.ui.handlers.AppBaseActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import logging.Logger;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferencesManager;
import prefs.Theme;

import model.AppItem;
import model.SpeedTestResult;

import links.InternalLinkHandler;

public abstract class AppUtils {
    public static final Random random = new Random();

    static {
        new DecimalFormat("####");
    }

    public static void hideKeyboard(View view) {
        // Uses the application context, so any view can be passed; if the service is missing, the
        // keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) Application.instance.getApplicationContext().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Copies the text and swaps every URLSpan for an AgreementLinkSpan over the same range and
     * with the same flags, so clicks reach the callback instead of the default link handling.
     */
    public static SpannableString replaceUrlSpans(Spanned original, InternalLinkHandler callback) {
        SpannableString spannableString = new SpannableString(original);
        URLSpan[] urls = (URLSpan[]) spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            int start = spannableString.getSpanStart(urlSpan);
            int end = spannableString.getSpanEnd(urlSpan);
            int flags = spannableString.getSpanFlags(urlSpan);
            // The old span is removed before the new one is set, so each range ends up carrying
            // only the new span.
            spannableString.removeSpan(urlSpan);
            AgreementLinkSpan newSpan = new AgreementLinkSpan();
            newSpan.url = urlSpan.getURL();
            newSpan.callback = callback;
            spannableString.setSpan(newSpan, start, end, flags);
        }
        return spannableString;
    }

    public static int dpToPx(Context capitalize, int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 2.625 gives 7.875 + 0.5 = 8.375, which is cast to 8.
        return (int) ((((float) value) * capitalize.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static JSONObject buildAppsJson(SpeedTestResult speedTestResult) {
        ArrayList apps = new ArrayList<>();
        PerformanceConfig performanceConfig = Application.getDataService();
        // When ensureLoaded returns false, getResults is called before matchedResults is read.
        if (!performanceConfig.ensureLoaded()) {
            performanceConfig.getResults();
        }
        for (AppItem appItem : (ArrayList<AppItem>) performanceConfig.matchedResults) {
            if (appItem != null) {
                apps.add(appItem.performance);
            }
        }
        // Returns null rather than an empty object when no matched app is present, so callers must
        // handle null.
        if (apps.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Object obj : apps) {
            if (obj instanceof AppPerformance) {
                AppPerformance appPerformance = (AppPerformance) obj;
                try {
                    JSONObject appJson = new JSONObject();
                    appJson.put("name", appPerformance.name);
                    // The icon path loses its .png part and gains an icon_ prefix; for example,
                    // "fast.png" becomes "icon_fast".
                    appJson.put("icon_path", "icon_" + appPerformance.iconPath.replace(".png", ""));
                    // Each app's requirements are rated against the given speed test result.
                    appJson.put("performance", AppPerformance.classify(appPerformance.requirements, speedTestResult));
                    array.put(appJson);
                } catch (JSONException e) {
                    Logger.w(e, "Utils");
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("apps", array);
        } catch (JSONException e2) {
            Logger.w(e2, "Utils");
        }
        return result;
    }

    public static String getAppVersion(ContextWrapper appContext) {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(e, "Utils");
            return "unknown";
        } catch (NullPointerException e2) {
            Logger.w(e2, "Utils");
            return "unknown";
        }
    }

    /** The version code, shown beside the version name. */
    public static String getShortAppVersion(ContextWrapper appContext) {
        try {
            // The long version code is turned into text; a failed package lookup gives "unknown".
            return String.valueOf(PackageInfoCompat.getLongVersionCode(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(e, "Utils");
            return "unknown";
        }
    }

    public static boolean isFragmentActive(Fragment fragment) {
        // True only when the fragment is added and not detached.
        if (!fragment.isDetached() && fragment.isAdded()) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the display scale by magnitude. Below 1000, value is shown unscaled with unit_kbps
     * and a maximum of maxDownload*1000. Below 1,000,000, it is divided by 1000 and shown with
     * unit_mbps and a maximum of maxDownload. Anything larger is divided by 1,000,000 and shown
     * with unit_gbps. For example, 25400 shows as 25.4.
     */
    public static void updateCircleDisplay(Context context, Circle circle, float maxDownload, long value) {
        float value2;
        if (((float) value) < 1000.0f) {
            NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.US);
            circle.setNumberFormat(formatter);
            String unit = context.getString(R.string.unit_kbps);
            circle.setMaxValue(maxDownload * 1000.0f);
            circle.setUnit(unit);
            circle.animateValue((float) value);
        } else if (((float) value) < 1000000.0f) {
            value2 = ((float) value) / 1000.0f;
            // From 100 upward the number is shown with no decimals, so 250000 shows as 250; below
            // 100 the Circle's own decimalPattern is used.
            if (value2 >= 100.0f) {
                circle.getClass();
                circle.numberFormat = new DecimalFormat("0");
            } else {
                circle.getClass();
                circle.numberFormat = new DecimalFormat(circle.decimalPattern);
            }
            String unit = context.getString(R.string.unit_mbps);
            circle.setMaxValue(maxDownload);
            circle.setUnit(unit);
            circle.animateValue(value2);
        } else {
            value2 = ((float) value) / 1000000.0f;
            if (value2 >= 100.0f) {
                circle.getClass();
                circle.numberFormat = new DecimalFormat("0");
            } else {
                circle.getClass();
                circle.numberFormat = new DecimalFormat(circle.decimalPattern);
            }
            // maxDownload is on the same scale as the middle branch, so it is divided by 1000 to
            // match the reading divided by 1,000,000.
            float max = maxDownload / 1000.0f;
            String unit = context.getString(R.string.unit_gbps);
            circle.setMaxValue(max);
            circle.setUnit(unit);
            circle.animateValue(value2);
        }
    }

    public static void applySelectedTheme(AppBaseActivity activity) {
        PreferencesManager.getInstance().getClass();
        // An unset preference falls back to NORMAL's value.
        Theme type = Theme.getSelectedThemeFromValue(PreferencesManager.getPrefs().getInt("pref_selected_theme", Theme.NORMAL.getValue()));
        // NORMAL and COLOR_BLIND_RED each set a fixed style id; any other theme returns without
        // calling setTheme, so the activity keeps its current theme.
        switch (type) {
            case NORMAL:
                activity.setTheme(2132017164);
                return;
            case COLOR_BLIND_RED:
                activity.setTheme(2132017165);
                return;
            default:
        }
    }
}
