package listeners

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import prefs.PreferencesManager

/**
 * Click listener whose kind picks the action. 3: the data-usage tip's OK, which marks as seen the
 * flag that brings that tip up on the start screen ("pref_monster_dialog_run_speedtest"). 4: the
 * data-usage notice's button, which marks the
 * notice as seen when its "don't show again" box is ticked. 8: the welcome tip's continue button marks the tip
 * as seen. 9 and 11: a screen's toolbar back arrow (data
 * collection, test details); 10: the data collection label, which toggles its switch; 12: the
 * welcome screen's "go to app" button.
 */
class MonsterDialogCallback(private val target: Any, private val kind: Int) : View.OnClickListener {

    /**
     * Any other kind does nothing. A target of the wrong type for its kind throws
     * ClassCastException.
     */
    override fun onClick(view: View) {
        when (kind) {
            3 -> PreferencesManager.setFlag("pref_monster_dialog_run_speedtest")
            // Clicking with the box unticked sets no flag.
            4 -> if ((target as CompoundButton).isChecked) PreferencesManager.setFlag("pref_monster_dialog_data_usage")
            8 -> PreferencesManager.setFlag("pref_monster_dialog_welcome")
            9, 11 -> (target as Activity).onBackPressed()
            10 -> (target as CompoundButton).toggle()
            // Throws if the welcome screen's presenter is not yet set.
            12 -> (target as WelcomeActivity).presenter!!.onNextClicked()
        }
    }
}
