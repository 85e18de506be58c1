package meteor.test.and.grade.internet.connection.speed.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import app.core.SdkServiceLocator
import com.google.android.material.internal.NavigationMenuItemView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PreferencesManager

/**
 * The settings screens, opened from the main screen's drawer: their switches store what the user
 * sets, and consent reaches the SDK.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After fun stopDi() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun drawerOpensSettingsWhoseSwitchesPersistAndTheSwipeMenuAppliesOnReturn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The drawer's item (its view is laid out while the drawer is closed).
        fun find(v: View): View? = v as? NavigationMenuItemView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        val item = find(main.navigationView!!) as NavigationMenuItemView
        assertEquals(main.getString(R.string.settings_title), item.itemData.title)
        item.performClick()
        idle()
        // The main screen starts settings for a result. Request code 3000 is what it matches when
        // the result comes back.
        val toSettings = shadowOf(main).nextStartedActivityForResult
        assertEquals(3000, toSettings.requestCode)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, toSettings.intent).setup().get()
        val monster = settings.findViewById<SwitchCompat>(R.id.monster_switch)
        // The starting value is not fixed: the switch must just show what is stored.
        assertEquals(PreferencesManager.isMonsterEnabled(), monster.isChecked)
        monster.performClick()
        idle()
        // After the click, the stored value follows the switch.
        assertEquals(monster.isChecked, PreferencesManager.isMonsterEnabled())
        // A new settings screen shows the stored value.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(monster.isChecked, again.findViewById<SwitchCompat>(R.id.monster_switch).isChecked)

        settings.findViewById<View>(R.id.general_button).performClick()
        idle()
        val toGeneral = shadowOf(settings).nextStartedActivity
        assertEquals(SettingsGeneralActivity::class.java.name, toGeneral.component!!.className)
        val general = Robolectric.buildActivity(SettingsGeneralActivity::class.java, toGeneral).setup().get()
        val swipe = general.findViewById<SwitchCompat>(R.id.swipe_menu_switch)
        // Fresh preferences are assumed, so the swipe menu starts off.
        assertFalse(swipe.isChecked)
        swipe.performClick()
        // Read right after the click with no idle, so the value is written during the click
        // itself.
        assertTrue(PreferencesManager.getSharedPreferences().getBoolean("pref_swipe_menu", false))
        val generalAgain = Robolectric.buildActivity(SettingsGeneralActivity::class.java).setup().get()
        assertTrue(generalAgain.findViewById<SwitchCompat>(R.id.swipe_menu_switch).isChecked)
        // Back on the main screen (request 3000): the drawer now opens by swiping.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout!!.getDrawerLockMode(GravityCompat.START))
        // The result is RESULT_CANCELED with no data, so the drawer's lock mode must be applied
        // again whatever the result code.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout!!.getDrawerLockMode(GravityCompat.START))
    }

    /**
     * Reads the SDK's consent on its own command executor, after commands already queued there.
     * The latch also makes the write on that thread visible here.
     */
    private fun sdkConsent(): Boolean {
        var consent = false
        val done = CountDownLatch(1)
        SdkServiceLocator.instance.commandExecutor().execute {
            consent = SdkServiceLocator.instance.privacyRepository().isConsentGiven(); done.countDown()
        }
        // Fails the test if the executor has not run the read within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return consent
    }

    @Test
    fun consentSwitchStoresTheChoiceAndFromSettingsHandsItToTheSdk() {
        // Opened from the agreement: the switch only records the choice for the agreement to save.
        val fromAgreement = Intent().putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true).putExtra("EXTRAS_GDPR_STATE", true)
        val agreementCase = Robolectric.buildActivity(SettingsDataCollectionActivity::class.java, fromAgreement).setup().get()
        val switch1 = agreementCase.findViewById<SwitchCompat>(R.id.switch_gdpr)
        assertTrue(switch1.isChecked)
        switch1.performClick()
        // The default is true, so this passes only if false was actually written.
        assertFalse(PreferencesManager.getSharedPreferences().getBoolean("pref_has_user_agreed_to_collect_data", true))

        // Opened from the settings: the switch opts in through the consent manager, which tells the SDK.
        val settingsCase = Robolectric.buildActivity(SettingsDataCollectionActivity::class.java).setup().get()
        val switch2 = settingsCase.findViewById<SwitchCompat>(R.id.switch_gdpr)
        // With no extras, the switch shows the stored choice, which is off on fresh preferences.
        assertFalse(switch2.isChecked)
        // A tap on the label toggles the switch.
        settingsCase.findViewById<View>(R.id.txtGdpr).performClick()
        idle()
        assertTrue(switch2.isChecked)
        assertTrue(PreferencesManager.isDataCollectionEnabled())
        assertTrue(sdkConsent())
        // Switched off there again: the opt-out reaches the SDK too.
        settingsCase.findViewById<View>(R.id.txtGdpr).performClick()
        idle()
        assertFalse(PreferencesManager.isDataCollectionEnabled())
        assertFalse(sdkConsent())
    }

    /** Accept on a new agreement screen, then waits until the SDK holds [consent]. */
    private fun acceptAgreementUntilSdkConsentIs(consent: Boolean) {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        agreement.findViewById<View>(R.id.accept_button).performClick()
        idle()
        // The hand-off to the SDK is asynchronous, so this polls every 50 ms for up to 10 seconds.
        // The asserts after the loop give the failure.
        val end = System.currentTimeMillis() + 10_000
        while (sdkConsent() != consent && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(consent, sdkConsent())
        assertEquals(consent, PreferencesManager.isDataCollectionEnabled())
    }

    @Test
    fun acceptingTheAgreementHandsTheSdkConsentUnlessItWasSwitchedOffBefore() {
        // No choice made on the consent screen: accepting the agreement counts as consent.
        acceptAgreementUntilSdkConsentIs(true)
        // Switched off on the consent screen opened from the agreement: accepting keeps collection off.
        val fromAgreement = Intent().putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true).putExtra("EXTRAS_GDPR_STATE", true)
        // Turned off on a consent screen opened from the agreement. Acceptance then stores false
        // rather than consent.
        Robolectric.buildActivity(SettingsDataCollectionActivity::class.java, fromAgreement).setup().get()
            .findViewById<SwitchCompat>(R.id.switch_gdpr).performClick()
        acceptAgreementUntilSdkConsentIs(false)
    }
}
