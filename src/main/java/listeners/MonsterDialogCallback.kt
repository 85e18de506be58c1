package listeners

import android.view.View
import android.widget.CompoundButton
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

/**
 * Click listener whose kind picks the action. 9: the data collection screen's back arrow;
 * 10: its label, which toggles the switch; 12: the welcome screen's "go to app" button.
 */
class MonsterDialogCallback(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            9 -> (target as SettingsDataCollectionActivity).onBackPressed()
            10 -> (target as CompoundButton).toggle()
            12 -> (target as WelcomeActivity).presenter!!.onNextClicked()
        }
    }
}
