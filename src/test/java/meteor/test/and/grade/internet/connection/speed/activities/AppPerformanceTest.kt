/*
 * Seeds the database directly with app choices, and in one test a speed test result, then starts
 * AppPerformanceActivity and reads its pages. The choice rows go in through the DAO's shared
 * insert statement rather than any screen, so each test fixes exactly which apps are chosen and in
 * which slot. Rating labels are read from the page currently shown, so after a page switch the
 * main looper must be idled before the labels are read again.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app performance screen rates the latest stored result against each chosen app's requirements. */
@RunWith(RobolectricTestRunner::class)
class AppPerformanceTest {
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Read anew on each use, since Robolectric gives every test its own Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun choose(vararg names: String) {
        // The statement is acquired and released once per row, as Room's shared statements expect.
        // The slot is the argument's index, so choose("Online gaming", "Email") stores ("Online
        // gaming", 0) and ("Email", 1).
        val choices = SpeedTestDatabase.getInstance(app).appChoiceDao().insertStatement
        for ((slot, name) in names.withIndex()) {
            val statement = choices.acquire()
            // SQLite bind indexes start at 1: the first placeholder takes the name and the second
            // takes the slot.
            statement.bindString(1, name)
            statement.bindLong(2, slot.toLong())
            statement.executeInsert()
            choices.release(statement)
        }
    }

    @Test
    fun beforeAnyTestTheScreenOpensOnTheChosenApp() {
        choose("Email")
        // No speed test result is stored in this test.
        val screen = Robolectric.buildActivity(AppPerformanceActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Email", screen.performanceItems[0].performance.name)
    }

    @Test
    fun eachChosenAppShowsHowTheLatestResultRates() {
        choose("Online gaming", "Email")
        // This is the only stored result, so it is the latest one the screen rates.
        SpeedTestDatabase.getInstance(app).speedTestDao().cacheStatement.insert(SpeedTestResult().apply {
            time = System.currentTimeMillis(); latency = 150; downloadSpeed = 3000; uploadSpeed = 1500
        })

        // The results row of the second app opens the screen on that app's page.
        val intent = Intent(app, AppPerformanceActivity::class.java).putExtra("extra_item_nr", 1)
        val screen = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun labels() = listOf(R.id.download_rating_label, R.id.upload_rating_label, R.id.ping_rating_label)
            .map { screen.findViewById<TextView>(it).text.toString() }
        val ok = app.getString(R.string.performance_ok)
        val poor = app.getString(R.string.performance_poor)
        val awesome = app.getString(R.string.performance_awesome)
        val veryGood = app.getString(R.string.performance_very_good)

        // Pages follow the apps' names: Email, then Online gaming, whose 120 ms latency limit fails.
        assertEquals("Online gaming", screen.performanceItems[1].performance.name)
        // Labels come in download, upload, ping order, so only the ping rating fails for gaming.
        assertEquals(listOf(ok, ok, poor), labels())
        // Page 0 is Email, which rates the same result better on every measure.
        screen.pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(awesome, awesome, veryGood), labels())
    }
}
