/*
 * Exercises MainActivity's History tab over rows written through SpeedTestResultTask with the
 * Koin-provided SpeedTestDao, then the TestDetailsActivity that a row opens. historyWithTwoTests
 * builds the shared starting state, and waitFor polls the main looper until asynchronous work (the
 * task, the adapter reload, a DAO write) has landed. Robolectric only records the activities an
 * activity starts, so each details screen is built by hand from the recorded intent, and its
 * result goes back to MainActivity through receiveResult. After each test, Koin is stopped and the
 * database singleton is dropped.
 */
package speedtest

import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.database.SpeedTestDao
import app.map.PlainMapViewShadow
import app.speedtest.MonsterDialogAction
import app.speedtest.SpeedtestFragment
import app.ui.handlers.SpeedTestResultTask
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The History tab over tests saved by the app's own save path, and the details screen it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class HistoryTest {
    /**
     * Frees the global Koin context and the static database so the next test's application starts
     * both again.
     */
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Looked up on each use, so it always reads from the Koin context of the running test.
     */
    private val dao get() = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)

    /**
     * Polls the condition after each main-looper idle, for at most 5000 ms of wall time; on
     * timeout it returns silently and the following assertion reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    /** The main screen on its History tab, with two finished tests saved as the speed test page saves them. */
    private fun historyWithTwoTests(): Pair<MainActivity, HistoryFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 3 is the History tab, the fourth one.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        // The History fragment is attached only once the tab's page is created, so its field is
        // null until then.
        waitFor { activity.historyFragment != null }
        // single() fails unless exactly one speed test page is attached; its fragment serves as
        // the task's target.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        // Download and upload sizes in bytes: 7,500,000 for the first test, 1,500,000 for the
        // second, 9,000,000 in all.
        listOf(5_000_000L to 2_500_000L, 1_000_000L to 500_000L).forEachIndexed { i, (down, up) ->
            val task = SpeedTestResultTask()
            task.database = dao
            task.result = SpeedTestResult().apply {
                // Times differ by 1 ms, so the second test (i = 1) is the newer one; its download
                // speed is 50,000 / 2 = 25,000.
                time = 1_700_000_000_000L + i; downloadSpeed = 50_000L / (i + 1); uploadSpeed = 10_000; latency = 20
                downloadSize = down; uploadSize = up; latitude = 52.5; longitude = 13.4; networkName = "Net$i"
            }
            task.target = MonsterDialogAction(page, 2)
            // SpeedTestResultTask is an AsyncTask, so the save runs off the main thread and the
            // wait below polls its status.
            task.execute()
            waitFor { task.status == AsyncTask.Status.FINISHED }
        }
        val history = activity.historyFragment!!
        // Saving does not fill the list at once; the adapter reloads asynchronously.
        waitFor { history.adapter.itemCount == 2 }
        return activity to history
    }

    @Test
    fun historyListsTheSavedTestsWithTheirSummary() {
        val (_, history) = historyWithTwoTests()
        assertEquals(2, history.adapter.itemCount)
        // 9,000,000 bytes in all: whole megabytes.
        assertEquals("2 Results | 9 MB of data used", history.summaryText!!.text.toString())
    }

    @Test
    fun swipingARowDeletesThatTest() {
        val (_, history) = historyWithTwoTests()
        val list = history.resultsList!!
        // A RecyclerView creates view holders only once laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Rows come newest first, so row 0 is the 1,500,000-byte test.
        val newest = history.adapter.items[0].result.id
        // The swipe callback is called directly with direction 0; the test does not simulate a
        // swipe gesture.
        history.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, 0)
        waitFor { history.summaryText!!.text.startsWith("1 ") }
        assertEquals(1L, dao.countSpeedTests())
        assertEquals(1, history.adapter.itemCount)
        assertEquals(false, history.adapter.items[0].result.id == newest)
        // The remaining test holds 7,500,000 bytes, which shows as 7 MB.
        assertEquals("1 Results | 7 MB of data used", history.summaryText!!.text.toString())
        // With the last one gone, the list and its summary give way to the empty view.
        history.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, 0)
        waitFor { history.emptyView!!.visibility == View.VISIBLE }
        assertEquals(0L, dao.countSpeedTests())
        // Order: the empty view, the list, the summary.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(history.emptyView, list, history.summaryText).map { it!!.visibility })
    }

    /** Taps the history row at [position] and opens the details screen its click asks for. */
    private fun openDetails(activity: MainActivity, history: HistoryFragment, position: Int): Pair<Intent, TestDetailsActivity> {
        val list = history.resultsList!!
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The History row starts the details screen for a result, with request code 4000.
        assertEquals(4000, started.requestCode)
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, started.intent).setup().get()
        // Lets work posted while the screen starts up run, such as setting up the map.
        shadowOf(Looper.getMainLooper()).idle()
        return started.intent to details
    }

    @Test
    fun tappingARowShowsThatTestWithItsAppRatings() {
        val (activity, history) = historyWithTwoTests()
        // The user has chosen one app to rate tests by.
        val choices = SpeedTestDatabase.getInstance(activity).appChoiceDao().insertStatement
        // Binds the name to parameter 1 and 0 to parameter 2 of the DAO's insert statement, then
        // returns the statement to its pool.
        choices.acquire().apply { bindString(1, "Web browsing"); bindLong(2, 0); executeInsert(); choices.release(this) }
        Application.dataService.getResults()
        // Row 1 is the older test (i = 0): "Net0", with 5,000,000 bytes downloaded, shown as "5.00
        // MB".
        val chosen = history.adapter.items[1].result
        val (_, details) = openDetails(activity, history, 1)
        assertEquals(chosen.id, details.speedTestResult.id)
        assertEquals("Net0", details.findViewById<TextView>(R.id.provider_view_in_testdetails).text.toString())
        assertEquals("5.00 MB", details.findViewById<TextView>(R.id.downloaddata_view_in_testdetails).text.toString())
        // The test's location map is set up once the map is ready.
        assertEquals(View.VISIBLE, details.mapContainer.visibility)
        // The map comes from PlainMapViewShadow, declared in the class's @Config.
        assertEquals(true, details.mapManager.map != null)
        val app = details.appsContainer.getChildAt(0)
        assertEquals("Web browsing", app.findViewById<TextView>(R.id.app_name_listitem_appslayout).text.toString())
        // The ratings built for an older result are stored with it.
        assertEquals(true, dao.getSpeedTestById(chosen.id).appPerformance!!.contains("Web browsing"))
    }

    @Test
    fun aTestWithAZeroCoordinateShowsTheNoLocationNoteInsteadOfTheMap() {
        val (activity, history) = historyWithTwoTests()
        val id = history.adapter.items[0].result.id
        // Writes straight to SQLite, bypassing the DAO; the id is bound as a parameter, and
        // latitude stays 52.5, so a zero longitude alone must be enough for the no-location view.
        dao.database.openHelper.writableDatabase.execSQL("UPDATE speed_test SET longitude = 0 WHERE id = ?", arrayOf<Any>(id))
        val (_, details) = openDetails(activity, history, 0)
        assertEquals(View.VISIBLE, details.noLocationView.visibility)
        assertEquals(View.GONE, details.mapContainer.visibility)
    }

    @Test
    fun shareSendsTheTestsCardImage() {
        val (activity, history) = historyWithTwoTests()
        val (_, details) = openDetails(activity, history, 0)
        // A RoboMenuItem carrying the button's id stands in for a tap on that toolbar action.
        details.onOptionsItemSelected(RoboMenuItem(R.id.btn_share_test_details))
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // The shared stream is a URI whose path ends in speedtest.png.
        assertEquals(true, send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("speedtest.png"))
    }

    @Test
    fun aRenameIsStoredAndShownInTheHistory() {
        val (activity, history) = historyWithTwoTests()
        val (request, details) = openDetails(activity, history, 0)
        val id = details.speedTestResult.id
        // An empty name is refused.
        details.nameEdit.setText("")
        // The same menu action saves the name, so an empty field must be refused with an error on
        // the edit field.
        details.onOptionsItemSelected(RoboMenuItem(R.id.btn_edit_name_test_details))
        assertEquals(details.getString(R.string.name_could_not_be_empty), details.nameEdit.error.toString())
        details.nameEdit.setText("Home")
        // The keyboard's Done puts the test's marker on the map again.
        details.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // After Done, the map holds one marker, keyed by this test's id.
        assertEquals(setOf(id), details.mapManager.markers.keys)
        details.onOptionsItemSelected(RoboMenuItem(R.id.btn_edit_name_test_details))
        // The rename is saved asynchronously, so the DB is polled until it holds the new name.
        waitFor { dao.getSpeedTestById(id).name == "Home" }
        assertEquals("Home", dao.getSpeedTestById(id).name)
        assertEquals("Home", details.nameText.text.toString())
        assertEquals(View.VISIBLE, details.nameText.visibility)
        details.onBackPressed()
        // Leaving the details screen after a rename sets result code 1.
        assertEquals(1, shadowOf(details).resultCode)
        // The result goes back with the original request intent, since Robolectric does not
        // deliver it to MainActivity itself.
        shadowOf(activity).receiveResult(request, 1, Intent())
        // MainActivity reloads the list on that result; row 0 is the renamed, newest test.
        waitFor { history.adapter.items.firstOrNull()?.result?.name == "Home" }
        assertEquals("Home", history.adapter.items[0].result.name)
    }
}
