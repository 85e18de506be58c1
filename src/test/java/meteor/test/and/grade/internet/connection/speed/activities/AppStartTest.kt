package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.view.View
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.PreferencesManager

/** The app starts as a user starts it: the manifest's Application, the welcome screen, the agreement. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** Each test gets a new Application, which starts Koin again. */
    @After fun stopDi() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun welcomeOpensTheAgreementWhoseAcceptStoresConsentAndOpensTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is Application)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        welcome.findViewById<View>(R.id.gotoApp).performClick()
        idle()
        val toAgreement = shadowOf(welcome).nextStartedActivity
        assertEquals(AgreementActivity::class.java.name, toAgreement.component!!.className)

        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, toAgreement).setup().get()
        idle()
        agreement.findViewById<View>(R.id.accept_button).performClick()
        idle()
        assertTrue(PreferencesManager.getSharedPreferences().getBoolean("pref_has_user_seen_agreement_activity", false))
        assertEquals("meteor.test.and.grade.internet.connection.speed.activities.MainActivity", shadowOf(agreement).nextStartedActivity.component!!.className)
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun exitLeavesTheAgreementWithoutConsent() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        agreement.findViewById<View>(R.id.exit_button).performClick()
        idle()
        assertTrue(agreement.isFinishing)
        assertEquals(false, PreferencesManager.getSharedPreferences().contains("pref_has_user_seen_agreement_activity"))
    }
}
