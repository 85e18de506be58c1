package start

import android.app.Activity
import speedtest.HistoryFragment
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.google.android.material.internal.NavigationMenuItemView
import java.io.File
import androidx.fragment.app.FragmentActivity
import app.map.PlainMapViewShadow
import com.google.android.material.tabs.TabLayout
import org.robolectric.annotation.Config
import servers.CoverageServer
import servers.SpeedTestServer
import service.TaskSdkService
import android.Manifest
import android.content.ComponentName
import app.speedtest.SpeedtestFragment
import app.database.SpeedTestDao
import org.koin.java.KoinJavaComponent
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.core.SdkServiceLocator
import androidx.startup.InitializationProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The start command (README): Robolectric creates the Application that the manifest names, then this
 * starts the manifest's launcher activity, prints what its screen shows and, where NATIVE graphics
 * exist (x86), saves a screenshot to target/screenshots/. Then it follows the app's own clicks: the
 * welcome screen's button, then the agreement's Accept, printing each screen that opens. Run only
 * by `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class StartApp {
    @Test
    fun start() {
        // The coverage tab's server can't be had: the local one stands in (README, Stand-ins).
        CoverageServer(File("stubs/servers/coverage")).useAsCoverageApi()
        val app = RuntimeEnvironment.getApplication()
        // So is the speed test's server (8000 kbit/s). Robolectric connects a client that binds a
        // service to a preset binder without asking the service: the SDK's task service is made,
        // its binder preset, and each bind is handed to it as the system would (runSpeedTest).
        SpeedTestServer(8000).useAsSpeedTestServer()
        // One service instance: every bind below goes to this object and its binder.
        val sdkService = Robolectric.buildService(TaskSdkService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TaskSdkService::class.java), sdkService.onBind(Intent(app, TaskSdkService::class.java))
        )
        // Android creates the manifest's providers as the process starts, Robolectric only on use: the startup
        // one starts ProcessLifecycleOwner, which tells the SDK as the app is shown and hidden.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        println("== Application: ${app.javaClass.name}")
        // Null when the manifest has no launcher activity, which ends the run.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (intent == null) {
            println("== The manifest names no launcher activity.")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(activity)
        // Ends the run when the welcome screen has no button or the click opens nothing.
        val agreement = click(activity, R.id.gotoApp, "the welcome screen's button") ?: return
        // When no main screen opens, the tab steps are skipped but the consent check still runs.
        val main = click(agreement, R.id.accept_button, "the agreement's Accept")
        val tabs = main?.findViewById<TabLayout>(R.id.tabLayout)
        if (tabs != null) {
            // Each tab in turn, as a user taps them: its title and the page that shows.
            for (i in 0 until tabs.tabCount) {
                tabs.getTabAt(i)!!.select()
                shadowOf(Looper.getMainLooper()).idle()
                // The last resumed, visible fragment: the page most recently shown.
                val page = (main as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isResumed && it.isVisible }
                println("== Tab ${i + 1}: ${tabs.getTabAt(i)!!.text} (current page: ${page?.javaClass?.simpleName})")
            }
            // Tab 0 holds the speed test page that runSpeedTest looks for.
            tabs.getTabAt(0)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            runSpeedTest(main as FragmentActivity, sdkService)
            // The History tab lists the stored test; a tap on its row opens the test's details.
            tabs.getTabAt(3)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            main.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().firstOrNull()?.resultsList?.let { list ->
                list.measure(0, 0); list.layout(0, 0, 480, 800)
                // With no stored test there is no row; the details step is skipped.
                val row = list.findViewHolderForAdapterPosition(0)?.itemView ?: return@let
                println("== Click: the History tab's newest test")
                row.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(main).nextStartedActivityForResult?.let { show(Robolectric.buildActivity(TestDetailsActivity::class.java, it.intent).setup().get()) }
            }
            // The toolbar's menu button opens the drawer, whose Settings item opens the settings screen.
            println("== Click: the toolbar's menu button")
            // The first ImageButton in the toolbar is its menu button. first() throws if there is
            // none.
            main.findViewById<Toolbar>(R.id.main_toolbar).children.first { it is ImageButton }.performClick()
            // One emulated second for the drawer to open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show(main)
            // Null when the drawer has no item; click then prints that the item is not shown.
            val item = firstView(main.findViewById(R.id.navigationView)) { it is NavigationMenuItemView } as NavigationMenuItemView?
            click(main, 0, "the drawer's item ${item?.itemData?.title}", item)
        }
        // Accept hands the consent to the SDK, which stores it on its command thread; read it back
        // there (waiting up to 10 s for the hand-over).
        var consent = false
        // Up to 100 rounds, each with a fresh latch. countDown after the read makes consent,
        // written on the command thread, visible here after await.
        for (i in 0 until 100) {
            val done = CountDownLatch(1)
            SdkServiceLocator.instance.commandExecutor().execute {
                consent = SdkServiceLocator.instance.privacyRepository().isConsentGiven()
                done.countDown()
            }
            done.await(10, TimeUnit.SECONDS)
            if (consent) break
            Thread.sleep(100)
        }
        println("== SDK consent stored: $consent")
    }

    /** Presses Start on the speed test page and follows the test until the page stores its result. */
    private fun runSpeedTest(main: FragmentActivity, sdkService: TaskSdkService) {
        val app = RuntimeEnvironment.getApplication()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().firstOrNull() ?: return
        // Granted as in the system's permission dialog, which the page would otherwise ask for first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The device's place, as its location provider would know it (the host has none).
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.40; time = System.currentTimeMillis() })
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        // The count before Start: only a higher count shows that this test's result was stored.
        val before = dao.countSpeedTests()
        // One 30 s deadline covers both waits below.
        val deadline = System.currentTimeMillis() + 30000
        // Start is pressed only once the page has set performanceCalculator.
        while (fragment.performanceCalculator == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        println("== Click: the speed test page's Start")
        fragment.startButton!!.performClick()
        // 800 emulated ms for the page to ask for its bindings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        while (true) {
            // Drains the queue: intents for TaskSdkService reach its onBind, and others are
            // dropped.
            val bind = shadowOf(app).nextStartedService ?: break
            if (bind.component?.className == TaskSdkService::class.java.name) sdkService.onBind(bind)
        }
        while (dao.countSpeedTests() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        val stored = dao.getLatestSpeedTest()
        // Needs both a higher count and a latest row.
        if (dao.countSpeedTests() == before || stored == null) {
            println("== No speed test result stored")
            return
        }
        println("== Speed test stored: latency ${stored.latency} ms, download ${stored.downloadSpeed} kbit/s, upload ${stored.uploadSpeed} kbit/s, " +
            "at ${stored.time} in ${stored.latitude}, ${stored.longitude}, ${stored.downloadSize + stored.uploadSize} bytes")
        show(main)
        // The tips shown over the finished test close by their own buttons, uncovering the results.
        while (true) {
            // The loop ends once no shown button reads "Continue" or "Not now".
            val button = firstView(main.window.decorView) { it is android.widget.Button && it.isShown && it.text in setOf("Continue", "Not now") }
                as android.widget.Button? ?: break
            click(main, 0, "the tip's ${button.text}", button)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            show(main)
        }
        // A tap on the monster shows the page's tip on its results, anchored over them; its OK closes it.
        println("== Click: the monster")
        val monster = (main as MainActivity).bannerController!!.container
        // A down and an up at (10, 10) inside the container make one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) monster.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(main)
        click(main, 0, "the tip's OK", main.speedTestFragment!!.dialogBuilder!!.positiveButton)
    }

    /** Clicks the view [id] (or [view]) of [activity] and opens the screen that the click starts, if any. */
    private fun click(activity: Activity, id: Int, what: String, view: View? = activity.findViewById(id)): Activity? {
        if (view == null || view.visibility != View.VISIBLE) {
            println("== ${activity.javaClass.simpleName} shows no $what")
            return null
        }
        println("== Click: $what")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity consumes the entry, so each started screen is opened once.
        val next: Intent? = shadowOf(activity).nextStartedActivity
        if (next == null) {
            println("== No screen opened")
            return null
        }
        // An implicit intent names no class: it is printed and nothing opens.
        val name = next.component?.className ?: return null.also { println("== Opens $next") }
        @Suppress("UNCHECKED_CAST")
        val screen = try {
            Class.forName(name) as Class<out Activity>
        } catch (e: ClassNotFoundException) {
            println("== Opens $name, which is not in the build yet (README, left-out files)")
            return null
        }
        val opened = Robolectric.buildActivity(screen, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(opened)
        return opened
    }

    private var shots = 0

    /** The first view under [root], itself included, that [match] accepts. */
    private fun firstView(root: View, match: (View) -> Boolean): View? =
        if (match(root)) root else (root as? ViewGroup)?.children?.firstNotNullOfOrNull { firstView(it, match) }

    private fun show(activity: Activity) {
        println("== Screen: ${activity.javaClass.name}")
        val root = activity.window.decorView
        print(root, 1)
        // Pixels exist only in NATIVE graphics mode and once the root has been laid out. A zero
        // width or height means no layout yet.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE" && root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The running count keeps files in screen order, e.g. 1-MainActivity.png.
            val out = File("target/screenshots/${++shots}-${activity.javaClass.simpleName}.png")
            out.parentFile!!.mkdirs()
            // PNG is lossless; the quality value of 100 is ignored.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screenshot: ${out.path}")
        }
    }

    private fun print(view: View, depth: Int) {
        // Anything not VISIBLE, INVISIBLE or GONE, is skipped with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Two spaces per level; the root prints at depth 1.
        if (view is TextView && view.text.isNotEmpty()) println("  ".repeat(depth) + "${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
