/*
 * Opens the app with the splash screen, then inflates the welcome layout and builds a CardBinding
 * presenter. The presenter is given the preferences, the Analytics instance, and an object that
 * holds this activity and the preferences. Remote-config defaults are then loaded with a
 * ScrollBinding wrapping that presenter. On each resume the progress bar and next button are
 * looked up again and the button's click handler is set.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import listeners.MonsterDialogCallback

import prefs.PreferencesManager

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import binding.CardBinding

import app.ui.handlers.AppBaseActivity

import org.koin.java.KoinJavaComponent

import io.sentry.clientreport.d_2

import bindings.ScrollBinding

import app.remoteconfig.RemoteConfigManager

import app.consent.ConsentManager

import ui.Analytics

import meteor.test.and.grade.internet.connection.speed.R

class WelcomeActivity : AppBaseActivity() {

    var presenter: CardBinding? = null
    var progressBar: ProgressBar? = null
    var nextButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        setContentView(R.layout.activity_welcome)

        // All three managers come from Koin, so their definitions must be registered before this
        // activity starts.
        val preferenceManager = KoinJavaComponent.get(PreferencesManager::class.java) as PreferencesManager
        val consentManager = KoinJavaComponent.get(ConsentManager::class.java) as ConsentManager
        val remoteConfigManager = KoinJavaComponent.get(RemoteConfigManager::class.java) as RemoteConfigManager

        this.presenter = CardBinding(
            this,
            d_2().apply {
                this.r = this@WelcomeActivity
                this.c = preferenceManager
            },
            Analytics.INSTANCE,
            19
        )

        // presenter is assigned just above, so it is non-null here.
        remoteConfigManager.loadDefaults(ScrollBinding(presenter!!, 1))
    }

    override fun onResume() {
        super.onResume()

        // These views are looked up on every resume; setOnClickListener replaces any earlier
        // listener, so repeated resumes leave a single handler on the button.
        progressBar = findViewById(R.id.progressBar)
        nextButton = findViewById(R.id.gotoApp)

        nextButton!!.setOnClickListener(MonsterDialogCallback(this, 12))
    }
}
