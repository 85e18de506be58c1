package io.sentry.clientreport

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import meteor.test.and.grade.internet.connection.speed.R
import prefs.PreferencesManager

/**
 * The app's own holder (not Sentry's) behind the welcome screen: [r] is the activity, [c] the
 * preferences. It opens the next screen: the agreement until it has been accepted, then the main
 * screen, and closes the welcome screen.
 */
class d_2 {
    @JvmField
    var r: Activity? = null

    @JvmField
    var c: PreferencesManager? = null

    fun openNextScreen() {
        // Throws if r is not set before this is called.
        val activity = r!!
        val screen = if (PreferencesManager.hasSeenAgreement()) "MainActivity" else "AgreementActivity"
        // The activity is found by its class name, so renaming either screen fails only at run
        // time.
        val intent = Intent().setClassName(activity, "meteor.test.and.grade.internet.connection.speed.activities.$screen")
        activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.fade_in, R.anim.fade_in_left).toBundle())
        // Finished after the start, so back doesn't return to the welcome screen.
        activity.finish()
    }
}
