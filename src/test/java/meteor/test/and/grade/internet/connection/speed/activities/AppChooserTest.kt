/*
 * Drives the app chooser as a user would reach it, through MainActivity's continue button, and
 * checks what ends up stored. Touch events are built by hand and sent straight to the dragged
 * view. After each drag the paused main looper is advanced, so work posted during the gesture runs
 * before anything is checked. Saved choices are read back through Application.dataService rather
 * than from the screen, so the test sees stored rows and not the chooser's own state. After each
 * test the Koin context and the database singleton are torn down, so the next test builds both
 * anew.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.performance.PerformanceConfig
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.AppItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app chooser: an app dragged into a slot is saved to app_choice; dragged out, it is removed. */
@RunWith(RobolectricTestRunner::class)
class AppChooserTest {
    @After fun stopDi() {
        stopKoin()
        // INSTANCE is static, so it would outlive this test unless it is closed and cleared here.
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Advances the paused main looper's clock by 500 ms and runs every task that falls due in that
     * time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Gives the screen coordinates of the view's middle: a view at (100, 40) that is 80 wide and
     * 60 high gives (140, 70).
     */
    private fun center(view: View): FloatArray {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return floatArrayOf(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    private fun touch(view: View, action: Int, at: FloatArray) {
        // Every event reports a down time of 0 and the current uptime as its event time, with no
        // meta state.
        val event = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), action, at[0], at[1], 0)
        view.dispatchTouchEvent(event)
    }

    /** Holds [from] past the long press, moves over [to] and lets go there. */
    private fun drag(from: View, to: FloatArray) {
        touch(from, MotionEvent.ACTION_DOWN, center(from))
        Thread.sleep(300)
        touch(from, MotionEvent.ACTION_MOVE, center(from))
        touch(from, MotionEvent.ACTION_MOVE, to)
        touch(from, MotionEvent.ACTION_UP, to)
        idle()
    }

    /**
     * The cast of matchedResults to a list of AppItem can't be checked at run time, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    private fun storedChoices(): List<Pair<String?, Int>> {
        val config: PerformanceConfig = Application.dataService
        // getResults() is called before matchedResults is read. Each stored choice becomes its app
        // name paired with its slot, such as (name, 2) for the third slot.
        config.getResults()
        return (config.matchedResults as List<AppItem>).map { it.performance.name to it.position }
    }

    /** The speed test page's "add more apps" button opens the chooser. */
    private fun open(): AppChooserActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.continue_button).performClick()
        // The chooser is started for a result. Its intent is replayed into a fresh
        // AppChooserActivity, so the chooser gets the same extras that MainActivity sent.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(AppChooserActivity::class.java, intent).setup().also { idle() }.get()
    }

    @Test
    fun dragIntoASlotSavesTheChoiceAndDraggingOutRemovesIt() {
        val chooser = open()
        val firstApp = chooser.findViewById<android.widget.GridLayout>(R.id.grid_view).getChildAt(0)
        val name = chooser.appItems[0].performance.name
        // choice2 is the third slot, so the choice is expected at position 2.
        drag(firstApp, center(chooser.findViewById(R.id.choice2)))
        // The slot, built empty, shows the app's name.
        val label = chooser.findViewById<View>(R.id.choice2).findViewById<TextView>(R.id.choice_name)
        assertEquals(name to View.VISIBLE, label.text.toString() to label.visibility)
        chooser.findViewById<View>(R.id.done_button).performClick()
        // Done asks the speed test screen to run a test.
        assertEquals(2, shadowOf(chooser).resultCode)
        assertEquals(listOf(name to 2), storedChoices())

        // A second pass through MainActivity reads the saved choice back from the database.
        val again = open()
        // Though it was saved at position 2, the reopened chooser holds the app as its first
        // selected entry, which is why the drag below starts from choice0.
        assertEquals(name, again.selectedApps[0]!!.performance.name)
        // The grid offers only the apps not chosen yet.
        val offered = again.findViewById<android.widget.GridLayout>(R.id.grid_view)
        assertEquals(again.appItems.size - 1, offered.childCount)
        // Dragged out of its slot the app flies back to the grid; back then saves no choice.
        drag(again.findViewById(R.id.choice0), center(again.findViewById(R.id.grid_view)))
        again.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(again).resultCode)
        assertEquals(emptyList<Pair<String?, Int>>(), storedChoices())
    }
}
