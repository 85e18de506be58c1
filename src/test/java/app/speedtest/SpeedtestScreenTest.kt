/*
 * Drives MainActivity under Robolectric and checks the speed test page fragment from outside: the
 * results list filled from app choices stored in the database, the connection label, the
 * repository listener's lifetime, saving a finished result, and the prompts shown before a test
 * starts. Tests that wait on background work poll against a five-second deadline, sleeping and
 * draining the main looper so that work posted back to the main thread gets delivered. State is
 * shared through Koin singletons and a static database instance, which stopDi resets after every
 * test so the next test builds them again.
 */
package app.speedtest

import android.os.Looper
import app.database.SpeedTestDao
import app.datastore.ConnectionConfig
import app.session.ResultsRepository
import android.Manifest
import android.os.AsyncTask
import app.ui.handlers.SpeedTestResultTask
import engine.TestPhase
import engine.TestResult
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The main screen shows the speed test page: its results list holds the chosen apps, its summary
 * names the current connection, and SDK updates reach the page's listener until it is destroyed.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedtestScreenTest {
    /**
     * Koin is stopped and the cached database is closed and its INSTANCE nulled; without the null,
     * the next test would find the database object closed here.
     */
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /** Stores the user's app choices as the app chooser does (slot = list index). */
    private fun chooseApps(vararg names: String) {
        // Writes through the DAO's shared insert statement: each row binds the name to parameter 1
        // and the list index to parameter 2, so "Online gaming" gets slot 0 and "Email" slot 1.
        val choices = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).appChoiceDao().insertStatement
        for ((slot, name) in names.withIndex()) {
            // The statement is acquired for each row and released after its insert, so the next
            // turn of the loop can acquire it again.
            val statement = choices.acquire()
            statement.bindString(1, name)
            statement.bindLong(2, slot.toLong())
            statement.executeInsert()
            choices.release(statement)
        }
    }

    @Test
    fun speedTestPageListsTheChosenAppsAndReceivesSdkUpdates() {
        // The choices are stored before the activity is built, so the page finds them when it
        // loads its list.
        chooseApps("Online gaming", "Email")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        // The results list is loaded off the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // Polls until both chosen apps are listed or five seconds pass; idling the main looper
        // delivers whatever the background load posted back. On a timeout, the assertion below
        // fails with the wrong count.
        while (fragment.resultsAdapter!!.itemCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, fragment.resultsAdapter!!.itemCount)
        // The connection a test would run on (Robolectric's default network is mobile data).
        assertEquals("Mobile", fragment.summaryText!!.text.toString())

        // The repository comes from Koin, the same instance the page registers with, so its
        // listener shows whether the page is attached.
        val repository = KoinJavaComponent.get<ResultsRepository>(ResultsRepository::class.java)
        assertNotNull(repository.listener)
        // Simulates an SDK callback through the connector's handler; once the looper idles, the
        // PING_RUNNING phase must have reached the ConnectionConfig singleton.
        repository.sdkClient.connector.handler!!.sendResult(TestPhase.PING_RUNNING, TestResult())
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(TestPhase.PING_RUNNING, KoinJavaComponent.get<ConnectionConfig>(ConnectionConfig::class.java).phase)
        // Taking the activity through pause, stop and destroy must leave the repository with no
        // listener.
        controller.pause().stop().destroy()
        assertEquals(null, repository.listener)
    }

    @Test
    fun savingAFinishedTestStoresItAndShowsItOnThePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        // The task is wired by hand: the DAO comes from Koin, the result carries fixed speeds, and
        // MonsterDialogAction(fragment, 5) is its target.
        val task = SpeedTestResultTask()
        task.database = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        task.result = SpeedTestResult().apply { time = System.currentTimeMillis(); downloadSpeed = 5000; uploadSpeed = 1000; latency = 20 }
        task.target = MonsterDialogAction(fragment, 5)
        task.execute()
        val deadline = System.currentTimeMillis() + 5000
        // AsyncTask does its work off the main thread and its post-execute step on it; the loop
        // waits for FINISHED and idles the looper so that step can run.
        while (task.status != AsyncTask.Status.FINISHED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        // The page's testStartTime and its adapter's result must both hold the stored row's id.
        // The activity's phase is compared with the UI handler's FINISHED, not with the engine's
        // enum of the same name.
        val stored = task.database!!.getLatestSpeedTest()
        assertNotNull(stored)
        // The page refers to the stored row and rates the chosen apps against it.
        assertEquals(stored.id, fragment.testStartTime)
        assertEquals(stored.id, fragment.resultsAdapter!!.result!!.id)
        assertSame(app.ui.handlers.TestPhase.FINISHED, activity.testPhase)
    }

    @Test
    fun startWithoutLocationPermissionAsksForItFirst() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        // No location permission has been granted, so Start must show the location prompt. Its
        // positive button must request coarse and then fine location; the list comparison depends
        // on that order.
        fragment.startButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = fragment.dialogBuilder!!
        assertEquals(activity.getString(R.string.location_prompt_title), prompt.titleView.text.toString())
        prompt.positiveButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun fiveTestsInTheLastHourOnMobileDataAskAboutDataUsageFirst() {
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        // Inserts five rows timed now, now−60000, now−120000, now−180000 and now−240000 ms, all
        // inside the last hour.
        repeat(5) { dao.cacheStatement.insert(SpeedTestResult().apply { time = System.currentTimeMillis() - 60_000L * it }) }
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        fragment.startButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The test waits behind the notice; ticking "don't show again" and its button store the flag.
        val notice = fragment.dialogBuilder!!
        assertEquals(activity.getString(R.string.monster_data_usage_title), notice.titleView.text.toString())
        // While the notice is up, neither the fragment's running flag nor the activity's STARTED
        // phase may be set.
        assertEquals(false, fragment.isRunning.get() || activity.testPhase == app.ui.handlers.TestPhase.STARTED)
        // The checkbox is ticked before the positive button is pressed; that order is what stores
        // the flag checked below.
        notice.rootView.findViewById<android.widget.CheckBox>(R.id.callback_checkbox).isChecked = true
        notice.positiveButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, prefs.PreferencesManager.getInstance().isDialogShown("pref_monster_dialog_data_usage"))
    }

    @Test
    fun noDataUsageNoticeOffMobileDataNorOnceTicked() {
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        // Uses the same five recent tests and granted permissions as the previous test, so the two
        // cases below differ only in the network and the stored flag.
        repeat(5) { dao.cacheStatement.insert(SpeedTestResult().apply { time = System.currentTimeMillis() - 60_000L * it }) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        /** Presses Start on a new speed test page: the test starts at once when its start button goes. */
        fun startOnANewPage(): SpeedtestFragment {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
            fragment.startButton!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return fragment
        }
        val connectivity = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // Keeps the mobile NetworkInfo so it can be restored after the first case removes it.
        val mobile = connectivity.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE)
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null)
        // First case: there is no mobile network info.
        assertEquals("off mobile data", android.view.View.GONE, startOnANewPage().startButton!!.visibility)
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile)
        // Second case: back on mobile data, but with the notice's flag already stored, as ticking
        // its checkbox would store it.
        prefs.PreferencesManager.setFlag("pref_monster_dialog_data_usage")
        assertEquals("ticked before", android.view.View.GONE, startOnANewPage().startButton!!.visibility)
    }

    @Test
    fun aTestReportedFinishedAndThenCompletedIsStoredOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Both phases are sent back to back with the same result object, so a
        // finished-then-completed pair must still produce only one row.
        val handler = KoinJavaComponent.get<ResultsRepository>(ResultsRepository::class.java).sdkClient.connector.handler!!
        val result = TestResult().apply { latency = 20; downloadSpeed = 5000; uploadSpeed = 1000 }
        handler.sendResult(TestPhase.UPLOAD_FINISHED, result)
        handler.sendResult(TestPhase.COMPLETED, result)
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        val deadline = System.currentTimeMillis() + 5000
        while (activity.testPhase != app.ui.handlers.TestPhase.FINISHED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        // The extra 200 ms and looper idle after FINISHED give a late second save time to land
        // before counting, so a duplicate would show as 2.
        Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1L, dao.countSpeedTests())
        assertEquals(5000L, dao.getLatestSpeedTest()!!.downloadSpeed)
    }
}
