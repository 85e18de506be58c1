package listeners

import android.view.View
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

/**
 * Click listener whose kind picks the action. 12: the welcome screen's "go to app" button.
 */
class MonsterDialogCallback(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            12 -> (target as WelcomeActivity).presenter!!.onNextClicked()
        }
    }
}
