/*
 * Exercises the floating monster on the main screen by sending hand-made touch events to its
 * container and advancing the paused main looper between them. Every test starts from
 * mainScreen(), which clears the welcome tip that the screen shows on its own, so later taps reach
 * the page tips. Each tip's seen flag, and the monster's position and on/off state, are read back
 * through PreferencesManager. A CoverageServer over the files in stubs/servers/coverage is set up
 * as the coverage API for each test. It is closed after the test, along with Koin and the
 * database.
 */
package monster

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.map.PlainMapViewShadow
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import monster.dialog.MonsterTouchController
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
import org.robolectric.annotation.Config
import prefs.PreferencesManager
import servers.CoverageServer

/**
 * The monster on the main screen: a tap shows the current page's tip and its button stores the
 * tip's "seen" flag; a drag snaps it to the nearest anchor; dropping it on the target turns it off,
 * and the settings switch turns it on again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class MonsterAssistantTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own server.
     */
    private val server = CoverageServer(File("stubs/servers/coverage")).apply { useAsCoverageApi() }

    @After fun stopDi() {
        stopKoin()
        server.close()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Advances the main looper clock by ms, 1000 by default, and runs everything that falls due.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(monster: MonsterTouchController, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Events go to the container rather than the icon, in the container's own coordinates.
        // Each event has equal down and event times.
        monster.container.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun tap(monster: MonsterTouchController) {
        // Down and up at the same point with no move in between, which the monster treats as a
        // tap.
        touch(monster, MotionEvent.ACTION_DOWN, 10f, 200f)
        touch(monster, MotionEvent.ACTION_UP, 10f, 200f)
        idle()
    }

    /** Starts the main screen and answers the welcome tip that it shows by itself. */
    private fun mainScreen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Three seconds of looper time let the welcome tip come up before it is checked.
        idle(3000)
        val welcome = activity.adController!!
        assertEquals(activity.getString(R.string.run_speedtest_title), welcome.titleView.text.toString())
        welcome.positiveButton.performClick()
        idle()
        assertTrue(PreferencesManager.isDialogShown("pref_monster_dialog_welcome"))
        return activity
    }

    @Test
    fun tapShowsThePagesTipAndItsButtonStoresTheSeenFlag() {
        val activity = mainScreen()
        val monster = activity.bannerController!!
        // The speed test page: the results walkthrough.
        tap(monster)
        val page = activity.speedTestFragment!!.dialogBuilder!!
        // 0 is View.VISIBLE. The speed test page shows its tip through the fragment's own
        // dialogBuilder, not through the activity's adController.
        assertEquals(0, page.visibility)
        assertEquals(activity.getString(R.string.txt_monster_results), page.titleView.text.toString())
        page.positiveButton.performClick()
        idle()
        assertTrue(PreferencesManager.isDialogShown("pref_monster_dialog_apps"))

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Read anew on each use rather than held, so each check sees whatever adController holds
        // at that moment.
        val dialog = { activity.adController!! }
        // Each triple holds a tab index, the expected tip title and the preference key that must
        // go from unset to set.
        for ((tab, title, flag) in listOf(
            Triple(1, R.string.rate_app_monster_complete_title, "pref_monster_dialog_dashboard"),
            Triple(2, R.string.start_long_test_title, "pref_monster_dialog_coverage"),
            Triple(3, R.string.dialog_custom_ping_hosts_title, "pref_monster_dialog_history"),
        )) {
            tabs.getTabAt(tab)!!.select()
            idle()
            assertFalse(PreferencesManager.isDialogShown(flag))
            tap(monster)
            assertEquals(0, dialog().visibility)
            assertEquals(activity.getString(title), dialog().titleView.text.toString())
            dialog().positiveButton.performClick()
            idle()
            // 4 is View.INVISIBLE, so the tip hides while keeping its place in the layout.
            assertEquals(4, dialog().visibility)
            assertTrue(PreferencesManager.isDialogShown(flag))
        }
        // Every page's tip seen: the next tap says "you are all set".
        tap(monster)
        // This last tip has its own title and flag, so after it every page flag and this one are
        // set.
        assertEquals(activity.getString(R.string.share_result_title), dialog().titleView.text.toString())
        dialog().positiveButton.performClick()
        idle()
        assertTrue(PreferencesManager.isDialogShown("pref_monster_dialog_pro"))
    }

    @Test
    fun dragSnapsToTheNearestAnchor() {
        val activity = mainScreen()
        val monster = activity.bannerController!!
        // position indexes anchorPoints; 0 is the upper left anchor where the drag starts.
        assertEquals(0, monster.position)
        // Dragged from the upper left anchor to near the lower right one, and let go there.
        touch(monster, MotionEvent.ACTION_DOWN, 10f, 200f)
        touch(monster, MotionEvent.ACTION_MOVE, 300f, 350f)
        idle(300)
        touch(monster, MotionEvent.ACTION_UP, 300f, 350f)
        idle()
        // Released at (300, 350), the monster snaps to anchor 5, and the same index is stored
        // under pref_monster_position.
        assertEquals(5, monster.position)
        assertEquals(5, PreferencesManager.getPreferences().getInt("pref_monster_position", 0))
        // The check allows 1 px of slack, and it passes only if the snap movement has finished
        // during the idle.
        assertEquals(monster.anchorPoints[5].x, monster.container.x, 1f)
        assertEquals(monster.anchorPoints[5].y, monster.container.y, 1f)
    }

    @Test
    fun draggedAwayAndBackItIsLetGoNotTapped() {
        val activity = mainScreen()
        val monster = activity.bannerController!!
        // No idle between the moves: the finger goes out to (300, 350) and comes back to within 10
        // px of where it started.
        touch(monster, MotionEvent.ACTION_DOWN, 10f, 200f)
        touch(monster, MotionEvent.ACTION_MOVE, 300f, 350f)
        touch(monster, MotionEvent.ACTION_MOVE, 20f, 210f)
        touch(monster, MotionEvent.ACTION_UP, 20f, 210f)
        idle()
        // The safe call lets the check pass whether the results tip was never built or was built
        // and stays hidden.
        assertFalse(activity.speedTestFragment!!.dialogBuilder?.visibility == View.VISIBLE)
        // Whichever anchor the monster lands on, the container must sit at that anchor's height.
        assertEquals(monster.anchorPoints[monster.position].y, monster.container.y, 1f)
    }

    @Test
    fun droppingOnTheTargetTurnsItOffAndTheSettingsSwitchTurnsItOn() {
        val activity = mainScreen()
        val monster = activity.bannerController!!
        touch(monster, MotionEvent.ACTION_DOWN, 10f, 200f)
        // A first move followed by a pause, so the target is on screen before the finger moves
        // onto it.
        touch(monster, MotionEvent.ACTION_MOVE, 160f, 300f)
        idle(300)
        // The target sits at the bottom middle while dragging.
        touch(monster, MotionEvent.ACTION_MOVE, 160f, monster.monsterIcon.y + 20)
        idle(300)
        touch(monster, MotionEvent.ACTION_UP, 160f, monster.monsterIcon.y + 20)
        idle()
        assertFalse(PreferencesManager.isMonsterEnabled())
        // GONE, so the monster takes no space and receives no touches.
        assertEquals(View.GONE, monster.container.visibility)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The switch shows the disabled state that the drop stored.
        assertFalse(settings.monsterSwitch.isChecked)
        settings.monsterSwitch.performClick()
        idle()
        assertTrue(PreferencesManager.isMonsterEnabled())
        // The main screen shows it again.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(3000)
        assertEquals(View.VISIBLE, again.bannerController!!.container.visibility)
    }
}
