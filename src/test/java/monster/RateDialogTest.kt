/*
 * Brings up the rating and data-usage prompts without running a real speed test. Rows are written
 * straight into the DAO taken from Koin, and saveTest() runs SpeedTestResultTask by hand. A test's
 * age lives in its time column, set when a row is inserted or rewritten with plain SQL; 86,400,000
 * ms is one day. Prompts are read through the activity's adController and adHelper, or through the
 * fragment's dialogBuilder. Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE.
 */
package monster

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import app.database.SpeedTestDao
import app.speedtest.MonsterDialogAction
import app.speedtest.SpeedtestFragment
import app.ui.handlers.SpeedTestResultTask
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import monster.dialog.SimpleMonsterDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.PreferencesManager

/**
 * The rate-the-app dialog that a finished test brings up once five tests are stored, the first
 * three days back: stars, then "rate" (the store) or "not now", or the feedback screen below five;
 * and the data-usage tip that the page shows 4 s after a save.
 */
@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private lateinit var activity: MainActivity

    /**
     * Fetched from Koin on each use, so it belongs to the current test's Application.
     */
    private val dao get() = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)

    /** The main screen after its welcome tip, over [oldTests] tests stored four days ago. */
    private fun mainScreen(oldTests: Int) {
        // 4 × 86,400,000 ms is four days. The rows get the times fourDaysAgo, fourDaysAgo + 1 and
        // so on, so no two share a time.
        val fourDaysAgo = System.currentTimeMillis() - 4 * 86_400_000L
        repeat(oldTests) { i -> dao.cacheStatement.insert(SpeedTestResult().apply { time = fourDaysAgo + i; downloadSpeed = 5000; uploadSpeed = 1000; latency = 20 }) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(3000)
        // Answers the welcome tip that the main screen shows on its own.
        activity.adController!!.positiveButton.performClick()
        idle()
    }

    /** A finished test saved as the test task does; a rating prompt comes up within 800 ms. */
    private fun saveTest(keepPending: Boolean = false) {
        // single() fails unless exactly one SpeedtestFragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        val task = SpeedTestResultTask()
        task.database = dao
        task.result = SpeedTestResult().apply { time = System.currentTimeMillis(); downloadSpeed = 5000; uploadSpeed = 1000; latency = 20 }
        task.target = MonsterDialogAction(fragment, 5)
        // execute() runs the task off the main thread, and its result step is posted to the main
        // looper, which the loop below idles.
        task.execute()
        val deadline = System.currentTimeMillis() + 5000
        // Polls on wall-clock time for at most 5 s, idling the main looper every 20 ms until the
        // task reports FINISHED.
        while (task.status != AsyncTask.Status.FINISHED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        // Not the step that the page takes 4 s after a save.
        if (!keepPending) activity.handler.removeCallbacks(activity.pendingTask)
        idle(800)
    }

    @Test
    fun theDataUsageTipFourSecondsAfterASaveClosesOnOkAsSeen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        mainScreen(0)
        // keepPending leaves the page's posted step in place, so it can run during the 4 s idled
        // below.
        saveTest(keepPending = true)
        idle(4000)
        val tip = activity.speedTestFragment!!.dialogBuilder!!
        assertEquals(activity.getString(R.string.txt_data_usage), tip.titleView.text.toString())
        tip.positiveButton.performClick()
        idle()
        assertEquals(4, tip.visibility)
        assertTrue(PreferencesManager.isDialogShown("pref_monster_dialog_run_speedtest"))
    }

    /** Four tests four days old and a fifth saved now bring up the rating dialog. */
    private fun rateDialog(): SimpleMonsterDialog {
        mainScreen(4)
        saveTest()
        val dialog = activity.adController!!
        assertEquals(0, dialog.visibility)
        assertEquals(activity.getString(R.string.rate_app_monster_title_1_2), dialog.titleView.text.toString())
        // Send waits for a star; "not now" shows beside it.
        assertFalse(dialog.positiveButton.isEnabled)
        assertEquals(View.VISIBLE, dialog.negativeButton.visibility)
        return dialog
    }

    /** The activities started so far (the location permission request among them). */
    private fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    private fun star(n: Int) {
        // Star n uses the (n − 1)th id, so star(3) clicks monster_feedback_button_star_3, looked
        // up under the adHelper's root view.
        val ids = intArrayOf(R.id.monster_feedback_button_star_1, R.id.monster_feedback_button_star_2,
            R.id.monster_feedback_button_star_3, R.id.monster_feedback_button_star_4, R.id.monster_feedback_button_star_5)
        (activity.adHelper!!.rootView as View).findViewById<View>(ids[n - 1]).performClick()
        idle()
    }

    @Test
    fun fiveStarsThenRateOpensTheStoreAndStoresRated() {
        val dialog = rateDialog()
        star(5)
        // The chosen star count is held as adHelper's rating.
        assertEquals(5, activity.adHelper!!.rating)
        assertTrue(dialog.positiveButton.isEnabled)
        // With five stars, the first press only switches both buttons to the best-rating texts;
        // the second press opens the store.
        dialog.positiveButton.performClick()
        idle()
        assertEquals(activity.getString(R.string.rate_app_monster_best_button), dialog.positiveButton.text.toString())
        assertEquals(activity.getString(R.string.rate_monster_best_negative), dialog.negativeButton.text.toString())
        dialog.positiveButton.performClick()
        idle()
        // single() fails unless exactly one ACTION_VIEW was started. started() drains the queue,
        // so a later call sees nothing launched before it.
        val store = started().single { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), store.data)
        assertTrue(PreferencesManager.getPreferences().getBoolean("pref_monster_dialog_rated", false))
        assertEquals(4, dialog.visibility)
    }

    @Test
    fun notNowCloses() {
        val dialog = rateDialog()
        star(5)
        dialog.positiveButton.performClick()
        idle()
        // After the first press, the negative button carries the best-rating refusal; pressing it
        // closes the dialog without storing rated.
        dialog.negativeButton.performClick()
        idle()
        assertEquals(4, dialog.visibility)
        assertTrue(started().none { it.action == Intent.ACTION_VIEW })
        assertFalse(PreferencesManager.getPreferences().getBoolean("pref_monster_dialog_rated", false))
    }

    @Test
    fun fewerStarsOpenTheFeedbackScreenWithTheRating() {
        val dialog = rateDialog()
        star(3)
        dialog.positiveButton.performClick()
        idle()
        // Below five stars, the positive press starts MessageMonsterActivity instead of the store.
        val feedback = started().single { it.component?.className == MessageMonsterActivity::class.java.name }
        // A default of 0 keeps a missing extra from passing.
        assertEquals(3, feedback.getIntExtra("RATING_VALUE", 0))
    }

    @Test
    fun noPromptBeforeFiveTestsTheFirstThreeDaysOldNorWithinAWeekOfTheLastAsk() {
        // Three old rows are stored, and each saveTest below adds one more, so the saves bring the
        // count to 4, 5, 6 and then 7.
        mainScreen(3)
        val dialog = activity.adController!!
        saveTest()
        assertEquals("four tests", 4, dialog.visibility)
        // The UPDATE has no WHERE, so every stored test, the ones just saved included, moves to
        // the given time and the oldest test's age is exactly that.
        fun firstTestsAt(time: Long) =
            dao.database.openHelper.writableDatabase.execSQL("UPDATE speed_test SET time = ?", arrayOf<Any>(time))
        firstTestsAt(System.currentTimeMillis() - 2 * 86_400_000L)
        saveTest()
        // Five tests are now stored, yet none is at least three days old, so the prompt stays
        // hidden.
        assertEquals("the first test two days old", 4, dialog.visibility)
        firstTestsAt(System.currentTimeMillis() - 4 * 86_400_000L)
        saveTest()
        // Six tests, all but the newest four days back, so the rating dialog shows.
        assertEquals(0, dialog.visibility)
        dialog.negativeButton.performClick()
        idle()
        assertEquals(4, dialog.visibility)
        saveTest()
        // Seven tests, old enough, yet the refusal a moment ago keeps the dialog hidden.
        assertEquals("asked a moment ago", 4, dialog.visibility)
    }
}
