/*
 * Walks the first-run flow in order, building each next activity from the intent that the previous
 * one started, so whatever extras that intent carries travel on. Robolectric's main looper stays
 * paused, and idle() runs whatever each click posted before the outcome is checked. Consent is
 * read from the shared preferences that PreferencesManager exposes, both the stored value and
 * whether the key exists at all. PlainMapViewShadow stands in for the map view in every test here.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ui.AgreementLinkSpan
import androidx.viewpager2.widget.ViewPager2
import app.map.PlainMapViewShadow
import com.google.android.material.tabs.TabLayout
import org.robolectric.annotation.Config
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

/** The app starts as a user starts it: the manifest's Application, the welcome screen, the agreement, the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class AppStartTest {
    /** Each test gets a new Application, which starts Koin again. */
    @After fun stopDi() = stopKoin()

    /**
     * Runs every main-looper task that is already due, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun welcomeOpensTheAgreementWhoseAcceptStoresConsentAndOpensTheMainScreen() {
        // Confirms that Robolectric built the manifest's Application class rather than a plain
        // android.app.Application.
        assertTrue(RuntimeEnvironment.getApplication() is Application)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        // With no remote config server the fetch fails, and the welcome screen goes on with its defaults.
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.gotoApp).visibility)
        welcome.findViewById<View>(R.id.gotoApp).performClick()
        idle()
        // nextStartedActivity takes the intent off Robolectric's queue of started activities, so
        // each intent is read only once.
        val toAgreement = shadowOf(welcome).nextStartedActivity
        assertEquals(AgreementActivity::class.java.name, toAgreement.component!!.className)

        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, toAgreement).setup().get()
        idle()
        agreement.findViewById<View>(R.id.accept_button).performClick()
        idle()
        // Accept must write the flag as true; the default of false makes a missing key fail.
        assertTrue(PreferencesManager.getSharedPreferences().getBoolean("pref_has_user_seen_agreement_activity", false))
        val toMain = shadowOf(agreement).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(agreement.isFinishing)

        // The main screen: four tabs, each showing its page when tapped.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val pages = listOf("Speed test" to "SpeedtestFragment", "Map & stats" to "MapStatsFragment",
            "Coverage" to "CoverageMapFragment", "History" to "HistoryFragment")
        // Tab titles are compared, in order, against the first element of each pair.
        assertEquals(pages.map { it.first }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        for ((i, page) in pages.withIndex()) {
            tabs.getTabAt(i)!!.select()
            idle()
            // Tapping a tab must move the pager to the same index and leave a resumed fragment of
            // the named class. Classes are matched by simple name only.
            assertEquals(i, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
            assertTrue(main.supportFragmentManager.fragments.any { it.javaClass.simpleName == page.second && it.isResumed })
        }
    }

    @Test
    fun exitLeavesTheAgreementWithoutConsent() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        agreement.findViewById<View>(R.id.exit_button).performClick()
        idle()
        assertTrue(agreement.isFinishing)
        // Exit must not write the key at all, not even as false.
        assertEquals(false, PreferencesManager.getSharedPreferences().contains("pref_has_user_seen_agreement_activity"))
    }

    @Test
    fun agreementLinksOpenTheConsentScreenOrTheBrowser() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        idle()
        val spans = mutableListOf<Pair<AgreementLinkSpan, TextView>>()
        // Walks the view tree depth-first, gathering every AgreementLinkSpan in styled text. Each
        // span is paired with the TextView that holds it, which onClick takes as its argument.
        fun collect(view: View) {
            if (view is TextView && view.text is Spanned) {
                (view.text as Spanned).getSpans(0, view.text.length, AgreementLinkSpan::class.java).forEach { spans.add(it to view) }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(agreement.window.decorView)
        // Spans are searched in view-tree order. The first one whose url starts with "internal:"
        // stands for the in-app links, and the first other one stands for the web links.
        val (internal, internalView) = spans.first { it.first.url.startsWith("internal:") }
        internal.onClick(internalView)
        val toConsent = shadowOf(agreement).nextStartedActivity
        assertEquals(SettingsDataCollectionActivity::class.java.name, toConsent.component!!.className)
        // The default is false, so the extra must be present and true.
        assertTrue(toConsent.getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false))
        val (external, externalView) = spans.first { !it.first.url.startsWith("internal:") }
        external.onClick(externalView)
        val toBrowser = shadowOf(agreement).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, toBrowser.action)
        // The browser intent carries the span's url unchanged as its data.
        assertEquals(external.url, toBrowser.data.toString())
    }
}
