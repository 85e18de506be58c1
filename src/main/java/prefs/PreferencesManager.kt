package prefs

import android.content.Context
import android.content.SharedPreferences
import org.koin.java.KoinJavaComponent
import preferences.SpeedFilter

/**
 * The app's settings, kept in the app's default shared preferences under "pref_..." keys. One
 * instance serves the whole process; Java callers use the static forms.
 */
object PreferencesManager {

    private const val KEY_AGREED_TO_COLLECT_DATA = "pref_has_user_agreed_to_collect_data"

    @JvmStatic
    fun getInstance(): PreferencesManager = this

    /** The app context comes from Koin, which the Application starts with androidContext. */
    @JvmStatic
    fun getPreferences(): SharedPreferences {
        // Koin must be started before any preference is read, or this lookup fails.
        val context = KoinJavaComponent.get<Context>(Context::class.java)
        // This is the file PreferenceManager.getDefaultSharedPreferences opens, so preference
        // screens share these keys.
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * This and the next two are aliases of getPreferences and return the same file.
     */
    @JvmStatic
    fun getPrefs(): SharedPreferences = getPreferences()

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences = getPreferences()

    @JvmStatic
    fun preferences(): SharedPreferences = getPreferences()

    /** Without a stored choice, collection counts as agreed, as the agreement screen shows it. */
    @JvmStatic
    fun hasUserAgreedToCollectData(): Boolean = getPreferences().getBoolean(KEY_AGREED_TO_COLLECT_DATA, true)

    /**
     * Both aliases read the same agreement flag and default to true.
     */
    @JvmStatic
    fun isDataCollectionEnabled(): Boolean = hasUserAgreedToCollectData()

    @JvmStatic
    fun isGdprAccepted(): Boolean = hasUserAgreedToCollectData()

    /** True once the agreement screen has been accepted. */
    @JvmStatic
    fun hasSeenAgreement(): Boolean = getPreferences().getBoolean("pref_has_user_seen_agreement_activity", false)

    /** Whether the monster assistant is shown; on until the user turns it off. */
    @JvmStatic
    fun isMonsterEnabled(): Boolean = getPreferences().getBoolean("pref_monster_enabled", true)

    @JvmStatic
    fun setMonsterEnabled(enabled: Boolean) {
        // apply writes to disk later, but a read right after already sees the new value.
        getPreferences().edit().putBoolean("pref_monster_enabled", enabled).apply()
    }

    /** Whether the monster is kept off screen (set before the location prompt so the two don't overlap). */
    @JvmStatic
    fun isMonsterHidden(): Boolean = getPreferences().getBoolean("pref_monster_hidden", false)

    @JvmStatic
    fun setMonsterHidden(hidden: Boolean) {
        getPreferences().edit().putBoolean("pref_monster_hidden", hidden).apply()
    }

    /** Whether the monster tip stored under [key] ("pref_monster_dialog_...") has been seen. */
    @JvmStatic
    fun isDialogShown(key: String): Boolean = getPreferences().getBoolean(key, false)

    /** Marks the monster tip stored under [key] as seen. */
    @JvmStatic
    fun setFlag(key: String) {
        // Only ever sets true; nothing here marks a tip unseen again.
        getPreferences().edit().putBoolean(key, true).apply()
    }

    /** The "you are all set" tip waits until the welcome tip and each page's tip have been seen. */
    @JvmStatic
    fun canShowAllSetDialog(): Boolean = listOf(
        "pref_monster_dialog_welcome",
        "pref_monster_dialog_dashboard",
        "pref_monster_dialog_coverage",
        "pref_monster_dialog_history",
    ).all { isDialogShown(it) }

    /** True until the first run's tips are through (cleared once the apps tip is seen). */
    @JvmStatic
    fun isFirstRun(): Boolean = getPreferences().getBoolean("pref_first_run", true)

    @JvmStatic
    fun clearFirstRun() {
        // No setter here puts the flag back to true, so the first run ends for good.
        getPreferences().edit().putBoolean("pref_first_run", false).apply()
    }

    /** The monster's anchor index (0-5) on screen. */
    @JvmStatic
    fun savePosition(position: Int) {
        // The range is not checked, so an out-of-range index is stored as given.
        getPreferences().edit().putInt("pref_monster_position", position).apply()
    }

    /** The results filter of the map screen, stored by FilterClickListener as its value; All by default. */
    @JvmStatic
    fun getMapSelectedFilter(): SpeedFilter {
        val value = getPreferences().getInt("pref_map_filter", SpeedFilter.ALL.value)
        // A stored value that matches no filter reads as ALL instead of failing.
        return SpeedFilter.values().firstOrNull { it.value == value } ?: SpeedFilter.ALL
    }
}
