/*
 * Records what the app's analytics hands to Firebase Analytics and checks which screen views and
 * monster events reach it. A Robolectric shadow replaces logEvent and setCurrentScreen, and each
 * call is turned into a slash-joined string in a list kept in a companion object. The test opens
 * the main screen, clicks the ad controller's positive button, taps the monster and then switches
 * the monster off in settings, checking the list after each step. The list is shared by all tests
 * and is cleared in cleanup, together with the database singleton.
 */
package monster

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The app's analytics (ui.Analytics, set up by the Application) hands its screen views and events
 * to the Firebase Analytics API; the shadow below reads what reaches that API, since the
 * measurement backend is out of reach (nothing is sent).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnalyticsTest.FirebaseAnalyticsCalls::class], instrumentedPackages = ["com.google.firebase.analytics"])
class AnalyticsTest {
    @Implements(FirebaseAnalytics::class)
    class FirebaseAnalyticsCalls {
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            // Records each event as "name/action/label". A missing bundle or key comes out as the
            // text "null".
            calls += listOf(name, params?.getString("action"), params?.getString("label")).joinToString("/")
        }

        @Implementation
        fun setCurrentScreen(activity: Activity, screenName: String?, screenClass: String?) {
            calls += "screen_view/$screenName"
        }

        /**
         * A companion list, because Robolectric makes a separate shadow object for each
         * FirebaseAnalytics instance.
         */
        companion object { val calls = mutableListOf<String>() }
    }

    @After fun stopDi() {
        stopKoin()
        FirebaseAnalyticsCalls.calls.clear()
        SpeedTestDatabase.INSTANCE?.close()
        // Setting the singleton to null makes the next test open a new database.
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Advances the main looper's emulated clock by ms, running the tasks that fall due in that
     * time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun screenViewsAndMonsterEventsReachFirebaseAnalytics() {
        val calls = FirebaseAnalyticsCalls.calls
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(3000)
        assertTrue(calls.contains("screen_view/speedtest_fragment"))
        // Clicks the ad controller's positive button, then idles a second before the monster is
        // tapped.
        activity.adController!!.positiveButton.performClick()
        idle(1000)
        val monster = activity.bannerController!!
        val now = SystemClock.uptimeMillis()
        // A DOWN event and an UP event at the same time and point make a single tap.
        monster.container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        monster.container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 200f, 0))
        idle(1000)
        // Passing the calls as the message puts everything that was recorded into the failure
        // text.
        assertTrue(calls.toString(), calls.contains("main_activity/clicked_monster/you_are_all_set_dialog"))
        assertTrue(calls.toString(), calls.contains("speedtest_fragment/clicked_monster/show_apps_dialog"))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.monsterSwitch.performClick()
        // The switch's event must be the very last call recorded.
        assertEquals("monster_visibility/turned_monster_off/using_the_switch", calls.last())
    }
}
