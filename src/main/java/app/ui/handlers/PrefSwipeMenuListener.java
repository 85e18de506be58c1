/*
 * Stores a switch's checked state under pref_swipe_menu on each change, written asynchronously
 * with apply().
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import prefs.PreferencesManager;

public final class PrefSwipeMenuListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        PreferencesManager.getInstance();
        PreferencesManager.getSharedPreferences().edit().putBoolean("pref_swipe_menu", z).apply();
    }
}
