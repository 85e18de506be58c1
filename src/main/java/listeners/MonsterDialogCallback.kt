package listeners

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import prefs.PreferencesManager

/**
 * Click listener whose kind picks the action. 8: the welcome tip's continue button marks the tip
 * as seen. 9 and 11: a screen's toolbar back arrow (data
 * collection, test details); 10: the data collection label, which toggles its switch; 12: the
 * welcome screen's "go to app" button.
 */
class MonsterDialogCallback(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            8 -> PreferencesManager.setFlag("pref_monster_dialog_welcome")
            9, 11 -> (target as Activity).onBackPressed()
            10 -> (target as CompoundButton).toggle()
            12 -> (target as WelcomeActivity).presenter!!.onNextClicked()
        }
    }
}
