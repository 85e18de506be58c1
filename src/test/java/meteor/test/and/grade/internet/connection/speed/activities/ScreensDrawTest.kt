package meteor.test.and.grade.internet.connection.speed.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import com.google.android.material.shape.MaterialShapeDrawable
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import app.map.PlainMapViewShadow
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The test details and app performance screens draw their speed and ping circles, each with its unit;
 * the main screen's tab titles and anchored tips read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class ScreensDrawTest {
    /**
     * The database singleton is closed and cleared so the next test's getInstance opens a new one
     * on that test's Application.
     */
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Draws the whole window so every view's drawing code runs. createBitmap throws on a zero
     * width or height, so this relies on setup() having laid the window out.
     */
    private fun <T : Activity> drawn(type: Class<T>, intent: Intent): T {
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = screen.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        return screen
    }

    @Test
    fun testDetailsAndAppPerformanceDrawTheirCircles() {
        val app = RuntimeEnvironment.getApplication()
        val database = SpeedTestDatabase.getInstance(app)
        val choices = database.appChoiceDao().insertStatement
        // Binding indexes start at 1. A statement taken with acquire() goes back through release()
        // once the insert is done.
        choices.acquire().apply { bindString(1, "Email"); bindLong(2, 0); executeInsert(); choices.release(this) }
        // 2,000,000 kbit/s down and 500 up: the speed circles' Gbps and kbps units.
        val id = database.speedTestDao().cacheStatement.insertAndReturnId(SpeedTestResult().apply {
            // 2,000,000 kbit/s is 2 Gbps and 500 stays in kbps. Latency 20 is drawn in ms.
            time = System.currentTimeMillis(); latency = 20; downloadSpeed = 2_000_000; uploadSpeed = 500
        })
        // Robolectric's legacy canvas takes the null unit that a real canvas throws on: each circle's
        // unit is checked as well.
        val details = drawn(TestDetailsActivity::class.java, Intent(app, TestDetailsActivity::class.java).putExtra("SPEEDTEST_ID", id))
        assertEquals(listOf("Gbps", "kbps", "ms"), listOf(details.downloadCircle, details.uploadCircle, details.pingCircle).map { it.unit })
        val performance = drawn(AppPerformanceActivity::class.java, Intent(app, AppPerformanceActivity::class.java))
        assertEquals(listOf("Gbps", "kbps", "ms"), listOf(performance.downloadCircle, performance.uploadCircle, performance.pingCircle).map { it.unit })
    }

    @Test
    fun mainScreenTabTitlesAndAnchoredTipRead() {
        val main = drawn(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // Three seconds lets the tip that the main screen shows by itself appear, so its button
        // can be pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        main.adController!!.positiveButton.performClick()
        // A finished test enables the tabs again: their titles, selected or not, stand out from the bar.
        main.speedTestFragment!!.setNavigationEnabled(true)
        val tabs = main.tabLayout!!
        // The cast fails if the tab bar's background is not a MaterialShapeDrawable.
        val bar = (tabs.background as MaterialShapeDrawable).fillColor!!.defaultColor
        for (state in listOf(intArrayOf(), intArrayOf(android.R.attr.state_selected))) {
            // 3.0 is the lowest contrast ratio allowed, checked for both the normal and the
            // selected state.
            assertTrue(ColorUtils.calculateContrast(tabs.tabTextColors!!.getColorForState(state, 0), bar) >= 3.0)
        }
        // A tap on the monster shows the page's tip anchored on its results, as wide as the page.
        val monster = main.bannerController!!.container
        // A down and an up at the same point make a tap. (10, 200) lies on the monster at its
        // starting anchor.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) monster.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 200f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val tip = main.speedTestFragment!!.dialogBuilder!!
        assertEquals(main.getString(R.string.txt_monster_results), tip.titleView.text.toString())
        // The tip's root must be exactly as wide as its parent.
        assertEquals((tip.rootView.parent as View).width, tip.rootView.width)
    }
}
