/*
 * Drives the speed test screen. On creation it builds a test runner and binds the repository's SDK
 * service connection. It then inflates the circles, meteors, progress bar, result list and
 * buttons, and animates them through each stage of a run. A run begins in startTest, which may
 * show a data usage dialog instead, and otherwise locks navigation and posts delayed tasks on
 * MainHandler. The show*Speed methods colour each circle from testResult through
 * performanceCalculator, and showResults settles the views into a row and unlocks navigation.
 * Screen size fields, testResult and the view fields are shared by all of these, so the views must
 * be inflated in onCreateView before any animation method runs.
 */
package app.speedtest

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import fragments.BaseFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raltatia.sdk.common.measurements.base.e_2
import animations.ViewAnimator
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode
import org.koin.java.KoinJavaComponent
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.anim.ResultsItemAnimator
import app.base.BaseActivity
import app.binding.BinderHandler
import androidx.core.content.ContextCompat
import app.core.DeviceSdkInfo
import app.core.SdkServiceLocator
import app.datastore.ConnectionConfig
import listeners.MonsterDialogCallback
import app.executor.ConsentBroadcaster
import callbacks.CoverageMapHost
import app.host.ResultsNavigationListener
import app.host.SpeedtestNavigationListener
import app.layout.LayoutListener
import permissions.PermissionChecker
import logging.Logger
import model.SpeedTestResult
import monster.dialog.MonsterTouchController
import monster.dialog.SimpleMonsterDialog
import app.stats.ConnectionType
import app.network.SpeedTestSession
import app.performance.AppPerformance
import app.performance.MetricType
import app.performance.PerformanceRequirements
import app.performance.SpeedRating
import pub.devrel.easypermissions.EasyPermissions
import prefs.PreferencesManager
import callbacks.StartCallback as LocationPromptAction
import app.results.LoadResultsTask
import app.results.ResultsAdapter
import app.runner.TestRunner
import app.scheduler.ScheduledTestConfig
import app.session.ResultsRepository
import engine.TestPhase
import app.status.LocationPermissionState
import app.ui.ActionBarHelper
import ui.Analytics
import ui.AppUtils
import ui.PerformanceColors
import ui.TimeRange

class SpeedtestFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Only showResults touches this; it ends the animation there when it is non-null and running,
     * and otherwise leaves it alone.
     */
    @JvmField var animator: ObjectAnimator? = null
    @JvmField var bottomLayout: RelativeLayout? = null
    @JvmField var clickableLayout: RelativeLayout? = null
    @JvmField var latencyMeteor: Meteor? = null
    @JvmField var downloadMeteor: Meteor? = null
    @JvmField var uploadMeteor: Meteor? = null
    @JvmField var smoothProgress: SmoothProgressBar? = null
    @JvmField var latencyLabel: CircularTextView? = null
    @JvmField var downloadLabel: CircularTextView? = null
    @JvmField var uploadLabel: CircularTextView? = null
    @JvmField var resultsContainer: FrameLayout? = null
    @JvmField var circleAnimator: ViewAnimator? = null
    @JvmField var resultsList: RecyclerView? = null
    @JvmField var resultsLayout: RelativeLayout? = null
    @JvmField var resultsPanel: View? = null
    @JvmField var resultsAdapter: ResultsAdapter? = null
    @JvmField var startButton: Button? = null
    @JvmField var continueButton: Button? = null
    @JvmField var summaryText: TextView? = null
    @JvmField var subtitleText: TextView? = null
    @JvmField var retryButton: Button? = null
    @JvmField var fab: FloatingActionButton? = null
    @JvmField var speedtestNavigationListener: SpeedtestNavigationListener? = null
    @JvmField var resultsNavigationListener: ResultsNavigationListener? = null
    @JvmField var leftCircle: Circle? = null
    @JvmField var rightCircle: Circle? = null
    @JvmField var bottomCircle: Circle? = null
    @JvmField var accelerateInterpolator: AccelerateDecelerateInterpolator? = null
    @JvmField var decelerateInterpolator: DecelerateInterpolator? = null
    @JvmField var lastResult: SpeedTestSession? = null
    @JvmField var displayMetrics: DisplayMetrics? = null
    @JvmField var headerView: View? = null
    @JvmField var dividerView: View? = null
    @JvmField var footerView : View? = null
    @JvmField var latencyCircle: Circle? = null
    @JvmField var downloadCircle: Circle? = null
    @JvmField var uploadCircle : Circle? = null
    @JvmField var progressSpinner: ProgressBar? = null
    /**
     * Screen size in pixels, used by every centring and off-screen calculation; both start at 0,
     * and a centre computed while they are 0 lands at minus half the view's size, e.g. a 200 px
     * wide view gets x -100.
     */
    @JvmField var screenHeight = 0
    @JvmField var screenWidth = 0
    /**
     * Read from resources in onCreateView; resetViewsForTest applies it as a positive translation
     * in right-to-left layouts and a negative one otherwise.
     */
    @JvmField var horizontal_offset = 0f
    @JvmField var verticalSpacing = 0f
    /**
     * Starting colour for every circle, meteor and the progress bar; set in onCreateView and again
     * in resetViewsForTest.
     */
    @JvmField var poorColor = 0
    /**
     * Colour chosen by the latest show* method or the rocket branch of showResults; each new
     * measurement overwrites it before it is applied.
     */
    @JvmField var currentColor = 0
    @JvmField var latencyX = 0
    @JvmField var latencyY = 0
    @JvmField var downloadX = 0
    @JvmField var uploadX = 0
    /**
     * Source of the speeds and latency read with !! by the show* methods and showResults; onResume
     * refreshes the list only when it is non-null.
     */
    @JvmField var testResult: SpeedTestResult? = null
    @JvmField var testState: TestPhase = TestPhase.NOT_STARTED
    /**
     * Turns a speed and a MetricType into a rating; the show* methods read it with !!, and it is
     * not assigned in this class.
     */
    @JvmField var performanceCalculator: PerformanceRequirements? = null
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment; every delayed task here goes through it, and onDestroy clears all of
     * them.
     */
    @JvmField val MainHandler = Handler()
    @JvmField var dialogBuilder: SimpleMonsterDialog? = null
    /**
     * Registered on testRunner in onCreateView against the view's lifecycle.
     */
    @JvmField val dataListener = ResultObserver(this)
    /**
     * One shared instance, so the removeCallbacks call in showResults cancels exactly the post
     * that startSpeedTestAnimation made.
     */
    @JvmField val resetRunnable = SpeedtestTask(this, 5)
    @JvmField val resultsObserver = MultiTaskRunnable(this)
    /**
     * Set once the data usage dialog is shown, so it appears at most once per fragment instance; a
     * new instance starts from false again.
     */
    @JvmField var dataUsageDialogShown = false
    @JvmField var isLayoutRtl = false
    @JvmField val isRunning = AtomicBoolean(false)
    /**
     * True from the end of onResume until the start of onPause.
     */
    @JvmField val isResumed = AtomicBoolean(false)
    /**
     * Read by shouldRequestLocation; nothing in this class sets it.
     */
    @JvmField val isLocationRequested = AtomicBoolean(false)
    @JvmField var testStartTime = -1L
    /**
     * True until the first startTest takes the intro branch and clears it; every later start takes
     * the slide-out branch instead.
     */
    @JvmField var isFirstRun = true
    /**
     * Koin resolves the repository on first access, not at construction; testManager casts the
     * lazy value on each read, so the first read in onCreate triggers the lookup.
     */
    @JvmField val mTestManagerLazy: Lazy<Any?> =
        KoinJavaComponent.inject(ResultsRepository::class.java)
    val testManager: ResultsRepository
        get() = mTestManagerLazy.value as ResultsRepository
    /**
     * Read once in onCreate to hand the telephony service to the test runner.
     */
    @JvmField val telephonyManagerLazy: Lazy<Any?> =
        KoinJavaComponent.inject(TelephonyManager::class.java)
    /**
     * Copied from MainActivity on every onResume, so it is null before the first resume; some
     * callers check for null and others use it with !!.
     */
    @JvmField var monsterController: MonsterTouchController? = null
    @JvmField var permissionChecker: PermissionChecker? = null
    @JvmField var deviceSdkInfo: DeviceSdkInfo? = null
    @JvmField var testRunner : TestRunner? = null
    @JvmField var connectionConfig: ConnectionConfig? = null


    /**
     * Builds the test runner and binds the repository's SDK service. onCreate runs before
     * onCreateView, which observes testRunner and so relies on it being set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment's own permission checker gets a fresh DeviceSdkInfo; the runner below is
        // given separate instances.
        deviceSdkInfo = DeviceSdkInfo(0)
        permissionChecker = PermissionChecker(requireContext(), deviceSdkInfo!!)
        val fragmentContext = context
        val telephonyManager = telephonyManagerLazy.value as TelephonyManager
        // System services are looked up by name and kept only if the returned object has the
        // expected type, so a mismatch hands null to the runner instead of throwing.
        val wifiService = fragmentContext!!.applicationContext.getSystemService("wifi")
        val wifiManager = if (wifiService is WifiManager) wifiService else null
        val connectivityService = fragmentContext.getSystemService("connectivity")
        val connectivityManager =
            if (connectivityService is ConnectivityManager) connectivityService else null
        val runnerSdkInfo = DeviceSdkInfo(0)
        val measurementBase = e_2(runnerSdkInfo)
        // The runner starts with a session built from -1 values, ConnectionType.NONE and empty
        // strings.
        val emptySession = SpeedTestSession(-1, ConnectionType.NONE, -1, "", "")
        val runnerPermissionChecker = PermissionChecker(fragmentContext, DeviceSdkInfo(0))
        // ScheduledTestConfig is created only on API level 30 and above; on older devices the
        // runner receives null.
        val scheduledTestConfig = if (Build.VERSION.SDK_INT >= 30) ScheduledTestConfig(0) else null
        testRunner = TestRunner(
            fragmentContext,
            telephonyManager,
            connectivityManager,
            wifiManager,
            measurementBase,
            runnerSdkInfo,
            emptySession,
            runnerPermissionChecker,
            scheduledTestConfig
        )

        circleAnimator = ViewAnimator(context)
        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        connectionConfig = KoinJavaComponent.get(ConnectionConfig::class.java) as ConnectionConfig
        // Registered as the repository listener here and cleared again in onDestroy, before
        // unbinding.
        val handler = MonsterDialogAction(this, 5)
        testManager.listener = handler

        // Connect the repository to the SDK task service
        val repo = testManager
        val client = repo.sdkClient
        val connector = client.connector
        // The client becomes both the status and the result receiver of the connector and takes
        // the repository's task callback. All of this is set before bindService is called, so the
        // receivers are in place by the time the connection comes up.
        connector.statusReceiver = client
        connector.handler = BinderHandler(connector)
        connector.resultReceiver = client
        client.callback = repo.taskCallback
        val serviceContext = connector.context
        val binderType = connector.binderType
        // The service locator is initialised with the connector's context before the bind intent
        // is built from that same context.
        SdkServiceLocator.instance.initialise(serviceContext)
        val binderBundle = Bundle()
        // The binder type is carried in the intent extras under the key BINDER_TYPE.
        ConsentBroadcaster.putSerializable(binderBundle, "BINDER_TYPE", binderType)
        // Bound through the connector's ServiceConnection; onDestroy reverses this through
        // testManager.unbind.
        serviceContext.bindService(
            ActionBarHelper.createServiceIntent(serviceContext, binderBundle),
            connector.serviceConnection,
            1
        )
    }

    /**
     * Inflates the layout and caches every view in the fields. It sets each view's starting
     * visibility and listener, then builds the results list and starts observing the runner.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_speedtest,container,false)
        (context as CoverageMapHost).onFragmentAttached(this)
        displayMetrics = DisplayMetrics()
        // displayMetrics must be filled before setupResultsList runs, because the adapter takes
        // its item width from it.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        isLayoutRtl = requireContext().resources.getBoolean(R.bool.isRtl)
        horizontal_offset = resources.getDimension(R.dimen.circle_horizontal_offset)
        verticalSpacing = resources.getDimension(R.dimen.circle_vertical_spacing)
        startButton = view.findViewById(R.id.start_button)
        val startButton = startButton!!
        // Each clickable view gets a FragmentClickListener with its own index: 0 for start, 1 for
        // retry, 2 for the floating button, 3 for continue, 4 for the clickable layout and 5 for
        // share.
        val startlistener = FragmentClickListener(this, 0)
        startButton.setOnClickListener(startlistener)
        dividerView = view.findViewById(R.id.result_divider)
        progressSpinner = view.findViewById<ProgressBar>(R.id.progress_spinner)
        retryButton = view.findViewById(R.id.retry_button)
        val retryButton = retryButton
        // Retry and the floating button start transparent and disabled; showResults makes them
        // clickable after a run.
        retryButton!!.alpha = 0f
        retryButton.isEnabled = false
        retryButton.isClickable = false
        val retrylistener = FragmentClickListener(this, 1)
        retryButton.setOnClickListener(retrylistener)
        fab = view.findViewById(R.id.arrow_drop_up)
        val fab = fab!!
        fab.alpha = 0f
        fab.isEnabled = false
        fab.isClickable = false
        val actionclick = FragmentClickListener(this, 2)
        fab.setOnClickListener(actionclick)
        resultsList = view.findViewById(R.id.results_list)
        summaryText = view.findViewById(R.id.summary_text)
        subtitleText = view.findViewById(R.id.subtitle_text)
        subtitleText!!.alpha = 0f
        summaryText!!.alpha = 0f
        continueButton = view.findViewById(R.id.continue_button)
        val continueButton = continueButton!!
        val navigationClick = FragmentClickListener(this, 3)
        continueButton.setOnClickListener(navigationClick)
        resultsPanel = view.findViewById(R.id.results_panel)
        // The results panel stays gone until the rocket branch of showResults makes it visible.
        resultsPanel!!.visibility = View.GONE
        latencyCircle = view.findViewById(R.id.circle_latency)
        downloadCircle = view.findViewById<Circle>(R.id.circle_download)
        uploadCircle = view.findViewById<Circle>(R.id.circle_upload)
        latencyLabel = view.findViewById(R.id.label_latency)
        downloadLabel = view.findViewById<CircularTextView>(R.id.label_download)
        uploadLabel = view.findViewById<CircularTextView>(R.id.label_upload)
        leftCircle = view.findViewById<Circle>(R.id.left_circle)
        rightCircle = view.findViewById<Circle>(R.id.right_circle)
        bottomCircle = view.findViewById<Circle>(R.id.bottom_circle)
        bottomLayout = view.findViewById<RelativeLayout>(R.id.bottom_layout)
        clickableLayout = view.findViewById<RelativeLayout>(R.id.clickable_layout)
        clickableLayout!!.isEnabled = false
        val menuClick = FragmentClickListener(this, 4)
        clickableLayout!!.setOnClickListener(menuClick)
        headerView = view.findViewById<View>(R.id.header_view)
        resultsLayout = view.findViewById<RelativeLayout>(R.id.results_layout)
        footerView = view.findViewById<View>(R.id.container)
        resultsContainer = view.findViewById(R.id.results_panel_container)
        val shareView = view.findViewById<View>(R.id.share_button)
        val shareClick = FragmentClickListener(this, 5)
        shareView.setOnClickListener(shareClick)
        latencyMeteor = view.findViewById<Meteor>(R.id.meteor_latency)
        downloadMeteor = view.findViewById<Meteor>(R.id.meteor_download)
        uploadMeteor = view.findViewById<Meteor>(R.id.meteor_upload)
        smoothProgress = view.findViewById<SmoothProgressBar>(R.id.smoothProgress)

        val resultsList = resultsList!!
        val listManager = LinearLayoutManager(requireContext())
        listManager.setOrientation(0)
        listManager.setReverseLayout(false)
        resultsList.layoutManager = listManager
        resultsList.setHasFixedSize(true)
        val bottomLayout = bottomLayout!!
        val viewTreeObserver = bottomLayout.viewTreeObserver
        val globalListener = LayoutListener(this, 1)
        viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        // Must come after resultsList and displayMetrics are assigned, since setupResultsList
        // dereferences both with !!.
        setupResultsList()
        val resultsList2 = resultsList
        val itemAnimator = ResultsItemAnimator()
        // The custom item animator is set after setupResultsList, on the list that now holds the
        // new adapter.
        resultsList2.itemAnimator = itemAnimator
        val activityA = context
        // Each navigation listener is set only when the host implements that interface; otherwise
        // it stays null.
        if (activityA is SpeedtestNavigationListener) speedtestNavigationListener = activityA
        val activityB = context
        if (activityB is ResultsNavigationListener) resultsNavigationListener = activityB
        poorColor = PerformanceColors.INSTANCE.colorPoor
        // The task with index 0 runs on the AsyncTask thread pool, off the main thread.
        AsyncTask.execute(
            SpeedtestTask(
                this,
                0
            )
        )
        // Observing with the view lifecycle owner ties dataListener to the view's lifecycle rather
        // than the fragment's.
        testRunner!!.observe(this.getViewLifecycleOwner(), dataListener)
        return view
    }

    override fun onDestroy() {
        // Pending posts are removed first, so none runs against a fragment that is going
        // away.
        MainHandler.removeCallbacksAndMessages(null)
        // The listener is cleared before unbinding, so no repository callback reaches this
        // fragment during teardown. A RemoteException from either call is logged, and
        // super.onDestroy still runs.
        if (testManager != null) {
            try {
                testManager.listener = null
                testManager.unbind(context)
            } catch (e: RemoteException) {
                Logger.w(e, "SpeedtestFragment")
            }
        }
        super.onDestroy()
    }

    override fun onPause() {
        isResumed.set(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        isResumed.set(true)
        // Every resume overwrites the stored first start time with the current time and marks the
        // app as launched before.
        val currentTime = System.currentTimeMillis()
        val appPrefs = PreferencesManager.getInstance().getPreferences()
        val timeEditor = appPrefs.edit()
        timeEditor.putLong("pref_first_start_time", currentTime).apply()
        PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_is_first_time_launch", false).apply()
        // The host must be MainActivity; its banner controller is read again on each resume,
        // replacing any earlier one.
        val activity = activity as MainActivity
        monsterController = activity.bannerController
        // When a result exists, the list is refilled from the data service's chosen apps and
        // redrawn.
        if (testResult != null) {
            val summary = resultsAdapter!!
            summary.items = Application.dataService.chosenApps()
            summary.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the adapter, then picks one of three outcomes by result code. Code 2 starts a new
     * test. Code 1, or a results container that is already visible, shows the list unless the
     * adapter reports exactly one item. Anything else hides it. For example, code 1 with three
     * items shows the container, while code 1 with one item only sets hidden.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setupResultsList()
        if (resultCode == 2) {
            startTest()
        } else if (resultsAdapter!!.itemCount != 1 &&
            (resultCode == 1 || resultsContainer!!.visibility == View.VISIBLE)
        ) {
            resultsContainer!!.visibility = View.VISIBLE
            val adapter = resultsAdapter!!
            adapter.hidden = false
            adapter.notifyDataSetChanged()
        } else {
            resultsAdapter!!.hidden = true
        }
        // super is called last, after the list state has been settled.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only request code 1 is tracked. Each denied name loses its android.permission. prefix and is
     * lowercased, so android.permission.ACCESS_FINE_LOCATION is sent as access_fine_location. An
     * empty list makes the range 0..-1, and no events are sent.
     */
    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: List<String>) {
        val deniedCount = deniedPermissions.size
        if (requestCode != 1) {
            return
        }
        for (i in 0..deniedCount - 1) {
            val deniedName = deniedPermissions[i]
            val permissionWords = deniedName.replace("android.permission.","").lowercase(Locale.getDefault())
            Analytics.INSTANCE.trackEvent("speedtest_fragment", permissionWords, "deny_permission")
        }
    }

    /**
     * Mirrors onPermissionsDenied, but sends the allow_permission action for each granted name.
     */
    override fun onPermissionsGranted(requestCode: Int, grantedPermissions: List<String>) {
        val grantedCount = grantedPermissions.size
        if (requestCode != 1) {
            return
        }
        for (i in 0..grantedCount - 1) {
            val grantedName = (grantedPermissions[i]).replace("android.permission.","").lowercase(Locale.getDefault())
            Analytics.INSTANCE.trackEvent("speedtest_fragment", grantedName, "allow_permission")
        }
    }

    /**
     * Centres the circle by placing its top-left corner at half the screen minus half its size.
     * For example, screenWidth 1080 and a width of 200 give x 440; integer division drops any half
     * pixel. Each call makes a new ViewAnimator with a cubic decelerate interpolator and passes
     * 500 and canvasDuration as its timing values.
     */
    fun moveCircleToCenter(circle: Circle, canvasDuration: Int) {
        val detectorUtility = ViewAnimator(context)
        detectorUtility.interpolator =
            AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        val centerX = screenWidth / 2 - circle.getWidth() / 2
        val centerY = screenHeight / 2 - circle.getHeight() / 2
        detectorUtility.moveTo(circle, centerX.toFloat(), centerY.toFloat(), 500, canvasDuration)
    }

    /**
     * Keeps x and centres the circle vertically between the bottom of the header and the top of
     * the divider. For example, a header at y 100 with height 200 and a divider at y 900 give 900
     * - 600/2 - h/2, which is 500 for a 200 px circle. The timing values are canvasDuration and
     * 600.
     */
    fun moveCircleToRow(circle: Circle, canvasDuration: Int) {
        val detectorUtility = ViewAnimator(context)
        val headerBottom = headerView!!.y + headerView!!.height
        val footerTop = dividerView!!.y
        val centeredY = footerTop - (footerTop - headerBottom) / 2f - circle.height / 2
        detectorUtility.moveTo(circle, circle.x, centeredY, canvasDuration, 600)
    }


    /**
     * Makes the three circles fully opaque and places them one system-display width off screen:
     * left and right circles on the right side, above and below, and the bottom circle to the left
     * and below. It then centres the start button and animates all three to the centre, the bottom
     * one with 1200 instead of 1000. The offset uses the system display width, while the targets
     * use screenWidth and screenHeight.
     */
    fun resetCirclePositions() {
        if (!AppUtils.isFragmentActive(this@SpeedtestFragment)) return
        val width = Resources.getSystem().displayMetrics.widthPixels
        leftCircle!!.alpha = 1f
        leftCircle!!.translationX = width.toFloat()
        leftCircle!!.translationY = -width.toFloat()
        rightCircle!!.alpha = 1f
        rightCircle!!.translationX = width.toFloat()
        rightCircle!!.translationY = width.toFloat()
        bottomCircle!!.alpha = 1f
        bottomCircle!!.translationX = -width.toFloat()
        bottomCircle!!.translationY = width.toFloat()
        startButton!!.x = (screenWidth / 2 - startButton!!.width / 2).toFloat()
        startButton!!.y = (screenHeight / 2 - startButton!!.height / 2).toFloat()
        moveCircleToCenter(leftCircle!!, 1000)
        moveCircleToCenter(rightCircle!!, 1000)
        moveCircleToCenter(bottomCircle!!, 1200)
    }


    /**
     * Starts a run, or shows the data usage dialog and returns without starting. The dialog needs
     * all four conditions: not yet shown by this instance, its preference not marked shown, at
     * least five tests saved in the last hour, and a connected network of type 0 from
     * ConnectivityManager. Otherwise navigation is locked, the buttons are disabled, the intro or
     * slide-out animation plays, and delayed tasks are posted.
     */
    fun startTest() {
        // startTime is one hour before now, so usageList holds only the tests saved within that
        // window; e.g. five tests in the last hour meets the threshold.
        val startTime = System.currentTimeMillis() - TimeRange.HOUR.getLengthMillis()
        val dataSource = SpeedTestDatabase.getInstance(requireContext()).speedTestDao()
        val usageList = dataSource.getSpeedTestsSince(startTime)
        val count = usageList.size
        if (!dataUsageDialogShown &&
            !PreferencesManager.getInstance().isDialogShown("pref_monster_dialog_data_usage") &&
            count >= 5
        ) {
            val connectivityManager =
                context!!.getSystemService("connectivity") as ConnectivityManager?
            if (connectivityManager != null) {
                val networkInfo = connectivityManager.getNetworkInfo(0)
                if (networkInfo != null && networkInfo.isConnected) {
                    dataUsageDialogShown = true
                    val inflater =
                        (Application.instance.applicationContext.getSystemService("layout_inflater") as LayoutInflater)
                    // The dialog content is inflated with the application context and no parent;
                    // its checkbox is passed to both button actions.
                    val view = inflater.inflate(R.layout.accept_rules, null as ViewGroup?)
                    val cb = view.findViewById<View>(R.id.callback_checkbox) as CheckBox
                    // The dialog builder is created once and reused afterwards, here and in
                    // showPendingDialogs.
                    if (dialogBuilder == null) {
                        dialogBuilder = SimpleMonsterDialog(monsterController)
                    }
                    val dismissAction = MonsterDialogCallback(cb, 4)
                    val title = getResources().getString(R.string.monster_drawer_title)
                    dialogBuilder!!.setPrimaryButton(title, dismissAction)
                    val closeText = getString(R.string.close)
                    val primaryListener = ClickHandler(0, this, cb)
                    dialogBuilder!!.setSecondaryButton(closeText, primaryListener)
                    val headerText = getString(R.string.monster_data_usage_title)
                    val bodyText = getString(R.string.monster_data_usage_desc)
                    dialogBuilder!!.showWithView(view, headerText, bodyText)
                    // Returning here leaves navigation, the window flags and the buttons as they
                    // were; no test task is posted.
                    return
                }
            }
        }
        // The task with index 2 is posted after 300 ms only when a monster controller is present.
        if (monsterController != null) {
            MainHandler.postDelayed(
                SpeedtestTask(
                    this,
                    2
                ), 300
            )
        }
        // Navigation is locked for the whole run; showResults unlocks it again.
        setNavigationEnabled(false)
        val activity: Activity? = getActivity()
        if (activity != null) {
            val win = activity.getWindow()
            if (win != null) {
                // This window flag is added for the duration of the run and cleared in
                // showResults.
                win.addFlags(128)
            }
        }
        // Retry and the floating button are disabled before any animation starts, so neither can
        // be clicked until showResults enables them.
        retryButton!!.isEnabled = false
        retryButton!!.isClickable = false
        fab!!.isEnabled = false
        fab!!.isClickable = false
        // The first run plays the intro: the start button is removed, the texts fade out over 360
        // ms after 20 ms, the circles turn transparent, and the bottom layout slides to
        // translationY 0 over 800 ms.
        if (isFirstRun) {
            isFirstRun = false
            startButton!!.visibility = View.GONE
            fadeView(summaryText!!, 0f, 360, 20)
            fadeView(subtitleText!!, 0f, 360, 20)
            leftCircle!!.alpha = 0f
            rightCircle!!.alpha = 0f
            bottomCircle!!.alpha = 0f
            bottomLayout!!.visibility = View.VISIBLE
            bottomLayout!!.animate().translationY(0.0f).setDuration(800)
                .setListener(NoOpAnimatorListener())
                .start()
        } else {
            // Later runs slide the previous circles, list, container, retry and floating button to
            // the right by screenWidth, using staggered timing pairs such as 20/100, 120/200 and
            // 220/300. The download circle goes to width minus 10 rather than being offset, and
            // retry and the floating button stop half their width short of the right edge.
            val width = screenWidth
            val centerX = width.toFloat()
            circleAnimator!!.moveTo(
                latencyCircle,
                centerX,
                latencyCircle!!.y,
                20,
                100,
                null,
                accelerateInterpolator
            )
            circleAnimator!!.moveTo(
                uploadCircle,
                (uploadCircle!!.x + centerX),
                uploadCircle!!.y,
                120,
                200,
                null,
                accelerateInterpolator
            )
            circleAnimator!!.moveTo(
                downloadCircle,
                (width - 10).toFloat(),
                downloadCircle!!.y,
                220,
                300,
                null,
                decelerateInterpolator
            )
            circleAnimator!!.moveTo(
                resultsList,
                (resultsList!!.x + centerX),
                resultsList!!.y,
                20,
                500,
                null,
                accelerateInterpolator
            )
            circleAnimator!!.moveTo(
                resultsContainer,
                (resultsContainer!!.x + centerX),
                resultsContainer!!.y,
                20,
                500,
                null,
                accelerateInterpolator
            )
            circleAnimator!!.moveTo(
                retryButton,
                (screenWidth - retryButton!!.getWidth() / 2f),
                retryButton!!.y,
                20,
                360,
                null,
                decelerateInterpolator
            )
            circleAnimator!!.moveTo(
                fab,
                (screenWidth - fab!!.width / 2f),
                fab!!.y,
                20,
                360,
                null,
                decelerateInterpolator
            )
            fadeView(resultsLayout!!, 0f, 360, 20)
            fadeView(footerView!!, 0f, 360, 20)
            fadeView(headerView!!, 0f, 360, 20)
            // The list fades only to 0.2, not 0, so it stays faintly visible while it slides away.
            fadeView(resultsList!!, 0.2f, 500, 20)
            fadeView(resultsPanel!!, 0f, 500, 20)
        }
        // Whichever branch ran, the task with index 3 is posted after 800 ms, the same length as
        // the intro slide.
        MainHandler.postDelayed(SpeedtestTask(this, 3), 800)
    }

    /**
     * The host must be a BaseActivity; if it has no action bar helper, the title is left
     * unchanged.
     */
    fun setActionBarTitle(title: String) {
        val listener = activity as BaseActivity
        val actionBar = listener.getActionBarHelper()
        if (actionBar != null) {
            actionBar.setTitle(title)
        }
    }



    /**
     * Replaces the adapter on every call with a new one whose items are the full display width in
     * pixels, e.g. 1080 on a 1080 px wide screen. It wires the item click and item action
     * callbacks, then starts LoadResultsTask to fill it. Afterwards the field and the list both
     * point at the new instance.
     */
    fun setupResultsList() {
        val resultContext = context
        val screenWidth = displayMetrics!!.widthPixels
        val summary = ResultsAdapter()
        summary.hidden = false
        summary.context = resultContext
        summary.itemLayout = R.layout.list_item_results
        summary.itemWidth = screenWidth
        resultsAdapter = summary
        val adapter1 = resultsList!!
        adapter1.adapter = summary
        val adapter = resultsAdapter!!
        val a = MonsterDialogAction(this, 0)
        adapter.onItemClick = a

        val b = MonsterDialogAction(this, 1)
        adapter.onItemAction = b

        val task = LoadResultsTask(this)
        task.execute()

    }

    /**
     * Returns true when location permission is missing and either the stored flag is false or no
     * request has been made from this fragment. For example, no permission with the flag false
     * gives true whatever isLocationRequested holds. No permission with the flag true and a
     * request already made gives false.
     */
    fun shouldRequestLocation(): Boolean {
        val context = requireContext()
        val prefs = context.applicationContext.getSharedPreferences("preferences", 0)
        val shouldRequest = prefs.getBoolean("pref_should_request_location_permission", false)
        return !permissionChecker!!.hasLocationPermission() && (!shouldRequest || !isLocationRequested.get())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission results are handed to EasyPermissions, which calls back
        // onPermissionsGranted or onPermissionsDenied on this host.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Applies enabled to the tab strip, the drawer toggle icon, the drawer itself when the swipe
     * menu is on, and the continue button. Only the continue button change happens when the host
     * is not MainActivity.
     */
    fun setNavigationEnabled(enabled: Boolean) {
        val activity = getActivity()
        if (activity is MainActivity) {
            val mainActivity = activity
            val tabLayout = mainActivity.tabLayout
            if (tabLayout != null) {
                // The tab strip is taken as the first child of the tab layout. Each tab inside it
                // becomes clickable or not, and the text colours switch between the normal and the
                // disabled pair, with the same selected colour in both cases.
                val vg = tabLayout.getChildAt(0) as LinearLayout?
                if (vg != null) {
                    vg.isEnabled = enabled
                    val count = vg.childCount
                    var index = 0
                    while (index < count) {
                        val vgTab = vg.getChildAt(index)
                        if (vgTab != null) {
                            vgTab.setClickable(enabled)
                            if (enabled) {
                                mainActivity
                                    .tabLayout!!
                                    .setTabTextColors(
                                        ContextCompat.getColor(mainActivity, R.color.tab_text),
                                        ContextCompat.getColor(mainActivity, R.color.tab_text_selected)
                                    )
                            } else {
                                mainActivity
                                    .tabLayout!!
                                    .setTabTextColors(
                                        ContextCompat.getColor(mainActivity, R.color.tab_text_disabled),
                                        ContextCompat.getColor(mainActivity, R.color.tab_text_selected)
                                    )
                            }
                        }
                        index++
                    }
                }
            }
        }
        val activity2 = getActivity()
        if (activity2 is MainActivity) {
            val mainActivity = activity2
            if (mainActivity.navigationView != null) {
                // The two nested checks pass only when backArrowShown differs from enabled, so the
                // icon is swapped once per change. Enabling shows the back arrow and records true;
                // disabling shows the hamburger and records false.
                if (!mainActivity.backArrowShown || !enabled) {
                    if (mainActivity.backArrowShown || enabled) {
                        mainActivity.backArrowShown = enabled
                        mainActivity
                            .drawerToggle!!.setHomeAsUpIndicator(
                                if (enabled) R.drawable.ic_nav_drawer_arrow_back else R.drawable.ic_menu_hamburger
                            )
                    }
                }
            }
            val prefs = PreferencesManager.getInstance().getPreferences()
            // The drawer is locked or unlocked only when the swipe menu preference is on; with it
            // off, the drawer is left as it is.
            if (prefs.getBoolean("pref_swipe_menu", false)) {
                mainActivity.setDrawerEnabled(enabled)
            }
        }

        val button = continueButton!!
        button.isEnabled = enabled
        button.isClickable = enabled
    }



    /**
     * Puts every view back into its starting place before a run, as long as the fragment is
     * active.
     */
    fun resetViewsForTest() {
        if (!AppUtils.isFragmentActive(this)) return
        setActionBarTitle(this.getString(R.string.start_experience))
        // Circles and labels return to zero, transparent, centred horizontally and placed above
        // the bottom edge.
        resetCircleAndLabel(latencyCircle!!,latencyLabel!!)
        resetCircleAndLabel(downloadCircle!!, downloadLabel!!)
        resetCircleAndLabel(uploadCircle!!, uploadLabel!!)
        resetMeteor(latencyMeteor!!)
        // Meteors restart at fixed places: latency at the right edge a third of the way down,
        // download 300 px above the top, and upload flush with the bottom.
        latencyMeteor!!.x = screenWidth.toFloat()
        latencyMeteor!!.y = (screenHeight / 3).toFloat()
        resetMeteor(downloadMeteor!!)
        downloadMeteor!!.y = -300f
        resetMeteor(uploadMeteor!!)
        uploadMeteor!!.y = (screenHeight - uploadMeteor!!.height).toFloat()
        poorColor = PerformanceColors.INSTANCE.colorPoor
        currentColor = PerformanceColors.INSTANCE.colorPoor
        val rating = SpeedRating.AWESOME
        // The progress bar is reset to 0 and made visible but transparent, tinted with the poor
        // colour through both its own colour and its indeterminate drawable.
        smoothProgress!!.progress = 0
        smoothProgress!!.alpha = 0f
        smoothProgress!!.visibility = View.VISIBLE
        smoothProgress!!.setColor(poorColor)
        smoothProgress!!.indeterminateDrawable.setColorFilter(
            poorColor, PorterDuff.Mode.SRC_ATOP
        )
        headerView!!.alpha = 0f
        // Retry, the spinner and the floating button are shifted by the offset, with its sign set
        // by layout direction; an offset of 48 gives 48 in right-to-left layouts and -48
        // otherwise.
        val computedOffset = if (isLayoutRtl) horizontal_offset else -horizontal_offset
        retryButton!!.translationX = computedOffset
        progressSpinner!!.setTranslationX(computedOffset)
        retryButton!!.alpha = 1.0f
        retryButton!!.isEnabled = false
        retryButton!!.isClickable = false
        fab!!.translationX = computedOffset
        fab!!.alpha = 1.0f
        fab!!.isEnabled = false
        fab!!.isClickable = false
        resultsLayout!!.alpha = 0f
        // The result views are parked one screen width to the right and made transparent, ready
        // for showResults to bring them back.
        resultsLayout!!.x = screenWidth.toFloat()
        resultsList!!.alpha = 0f
        resultsList!!.x = screenWidth.toFloat()
        footerView!!.alpha = 0f
        footerView!!.x = screenWidth.toFloat()
        // The results container is hidden and its translation cleared, so a later showing starts
        // from 0.
        resultsContainer!!.visibility = View.GONE
        resultsContainer!!.setTranslationX(0f)
    }

    /**
     * Sets the meteor to transparent, in the poor colour with value 1, then calls stop followed by
     * start.
     */
    fun resetMeteor(meteor: Meteor) {
        meteor.alpha = 0f
        meteor.setColor(poorColor)
        meteor.setGradientColor(poorColor)
        meteor.setValue(1)
        meteor.stop()
        meteor.start()
    }

    /**
     * Zeroes and hides the circle, then centres it horizontally and places it above the label and
     * one and a half spacings from the bottom. For example, screenHeight 1920, circle 300, label
     * 60 and spacing 40 give y 1920 - 300 - 60 - 60 = 1500. The label is hidden, centred and rated
     * POOR.
     */
    fun resetCircleAndLabel(
        circle: Circle,
        label: CircularTextView
    ) {
        circle.setValue(0f)
        circle.alpha = 0f
        circle.x = (screenWidth / 2 - circle.width / 2).toFloat()
        circle.y =
            (screenHeight - circle.height - label.height - verticalSpacing * 1.5f)
        circle.setColor(poorColor)
        circle.contentDescription = ""
        label.alpha = 0f
        label.x = (screenWidth / 2 - label.width / 2).toFloat()
        label.setPerformance(SpeedRating.POOR)
    }

    /**
     * Slides the download circle and its label so their centres sit at one fifth of the screen
     * width over 500 ms; e.g. 1080 / 5 - 200 / 2 puts a 200 px circle at x 116.
     */
    fun moveDownloadLabels() {
        downloadCircle!!
            .animate()
            .x(screenWidth / 5.0f - downloadCircle!!.width / 2.0f)
            .setDuration(500)
            .start()
        downloadLabel!!
            .animate()
            .x(screenWidth / 5.0f - downloadLabel!!.width / 2.0f)
            .setDuration(500)
            .start()
    }



    /**
     * Chooses what the monster controller offers from the screen state. While the start button is
     * visible, it either hides the label and attaches a location prompt, or, if no prompt is
     * needed, offers the run-speedtest dialog. When the list is fully opaque it offers the apps
     * dialog instead. Otherwise it only sets the shared dialog's primary button with no action.
     */
    fun showPendingDialogs() {
        if (startButton!!.visibility == View.VISIBLE) {
            if (shouldRequestLocation()) {
                if (AppUtils.isFragmentActive(this)) {
                    val controller = monsterController!!
                    PreferencesManager.getInstance().setMonsterHidden(true)
                    controller.hideLabel()
                    monsterController!!
                        .setVisibilityListener(
                            LocationPromptAction(
                                this,
                                false
                            )
                        )
                }
            }
            else {
                val prefs2 = PreferencesManager.getInstance()
                val key = "pref_monster_dialog_run_speedtest"
                val dialogShown = prefs2.isDialogShown(key)
                // Each dialog is offered only while its preference is not marked shown; with the
                // monster disabled, the controller's label is shown instead of attaching a
                // listener.
                if (!dialogShown) {
                    val prefs3 = PreferencesManager.getInstance()
                    if (prefs3.isMonsterEnabled()) {
                        if (AppUtils.isFragmentActive(this)) {
                            if (monsterController != null) {
                                monsterController!!
                                    .setVisibilityListener(
                                        MonsterDialogAction(
                                            this,
                                            3
                                        )
                                    )
                            }
                        }
                    } else {
                        if (monsterController != null) {
                            monsterController!!.showLabel()
                        }
                    }
                }
            }
        } else if (resultsList != null && resultsList!!.alpha == 1.0f) {
            val prefs4 = PreferencesManager.getInstance()
            val key = "pref_monster_dialog_apps"
            val dialogShown = prefs4.isDialogShown(key)
            if (!dialogShown) {
                val prefs5 = PreferencesManager.getInstance()
                if (prefs5.isMonsterEnabled()) {
                    if (AppUtils.isFragmentActive(this)) {
                        monsterController!!.setVisibilityListener(
                            MonsterDialogAction(
                                this,
                                4
                            )
                        )

                    }
                } else {
                    if (monsterController != null) {
                        monsterController!!.showLabel()
                    }
                }
            }
        } else {
            if (dialogBuilder == null) {
                dialogBuilder = SimpleMonsterDialog(monsterController)
            }
            val titlee = getString(R.string.monster_drawer_title)
            dialogBuilder!!.setPrimaryButton(titlee, null)
        }

    }



    /**
     * Clamps a negative upload speed to 0, so -1 shows as 0. It updates the circle with uploadX as
     * its float argument, rates the speed, and animates the circle over 100 ms and the meteor and
     * progress bar over 900 ms in that rating's colour. Missing resources, null values and bad
     * arguments are caught and logged, so the run continues.
     */
    fun showUploadSpeed() {
        if (!AppUtils.isFragmentActive(this)) return
        try {
            var uploadSpeed = (testResult!!.uploadSpeed)
            if (uploadSpeed < 0L) uploadSpeed = 0L
            val appContext = Application.instance.getApplicationContext()
            AppUtils.updateCircleDisplay(appContext, uploadCircle,uploadX.toFloat(),uploadSpeed)
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(
                performanceCalculator!!.rateSpeed(
                    uploadSpeed,
                    MetricType.UPLOAD
                )
            )
            uploadCircle!!.animateColor(currentColor, 100)
            uploadLabel!!.setPerformance(
                performanceCalculator!!
                    .rateSpeed(
                        uploadSpeed,
                        MetricType.UPLOAD
                    )
            )
            uploadMeteor!!.animateColor(currentColor)
            val prog = smoothProgress!!
            prog.setColorChangeAnimationDuration(900)
            smoothProgress!!.animateToColor(currentColor)
        } catch (e: Resources.NotFoundException) {
            Logger.w(e,"SpeedtestFragment")
        } catch (e: NullPointerException) {
            Logger.w(e,"SpeedtestFragment")
        } catch (e: IllegalArgumentException) {
            Logger.w(e,"SpeedtestFragment")
        }
    }

    /**
     * Clamps latency as showUploadSpeed clamps speed, but sets the circle colour at once and uses
     * 30 ms timings. The progress bar is tinted through a colour filter on its indeterminate
     * drawable rather than animated.
     */
    fun showLatencySpeed() {
        if (!AppUtils.isFragmentActive(this)) return
        try {
            var latencyMs = (testResult!!.latency)
            if (latencyMs < 0L) latencyMs = 0L
            latencyCircle!!.setPingValue(latencyMs.toFloat())
            latencyCircle!!.setColorChangeAnimationTime(30)
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(
                performanceCalculator!!.rateSpeed(
                    latencyMs,
                    MetricType.LATENCY
                )
            )
            latencyCircle!!.setColor(currentColor)
            latencyLabel!!.setPerformance(
                performanceCalculator!!
                    .rateSpeed(
                        latencyMs,
                        MetricType.LATENCY
                    )
            )
            latencyMeteor!!.setColorAnimationTime(30)
            latencyMeteor!!.animateColor(currentColor)
            smoothProgress!!.setColorChangeAnimationDuration(30)
            smoothProgress!!.indeterminateDrawable.setColorFilter(
                currentColor, PorterDuff.Mode.SRC_ATOP
            )
        } catch (e: Resources.NotFoundException) {
            Logger.w(e,"SpeedtestFragment")
        } catch (e: NullPointerException) {
            Logger.w(e,"SpeedtestFragment")
        } catch (e: IllegalArgumentException) {
            Logger.w(e,"SpeedtestFragment")
        }
    }

    /**
     * Sets the waiting title and posts resetRunnable at once. It shows the latency circle and
     * label, fades the latency meteor in over 300 ms and slides it 30 dp to the right over 900 ms.
     */
    fun startSpeedTestAnimation() {
        if (!AppUtils.isFragmentActive(this)) return
        setActionBarTitle(getString(R.string.sync_wait))
        MainHandler.post(resetRunnable)
        latencyCircle!!.alpha = 1.0f
        latencyLabel!!.alpha = 1.0f
        latencyMeteor!!.start()
        fadeView(latencyMeteor!!,1.0f,300,0)
        latencyMeteor!!.animate().translationX(AppUtils.dpToPx(context!!, 30).toFloat())
            .setDuration(900).setInterpolator(DecelerateInterpolator()).start()
    }



    /**
     * Posts the task with index 4 when the fragment is not active; otherwise it goes straight to
     * showPendingDialogs.
     */
    fun startTestWhenReady() {
        // When the fragment is not active, the check is retried every second until it is, on the
        // fragment's handler.
        if (!AppUtils.isFragmentActive(this)) {
            MainHandler.postDelayed(SpeedtestTask(this, 4), 1000)
        } else {
            showPendingDialogs()
        }
    }

    /**
     * Follows the same steps as showUploadSpeed for the download value, but any exception is
     * caught and logged.
     */
    fun showDownloadSpeed() {
        if (!AppUtils.isFragmentActive(this)) return
        try {
            var downloadSpeed = (testResult!!.downloadSpeed)
            if (downloadSpeed < 0L) downloadSpeed = 0L
            val applicationContext = Application.instance.getApplicationContext()
            AppUtils
                .updateCircleDisplay(
                    applicationContext,
                    downloadCircle,
                    downloadX.toFloat(),
                    downloadSpeed
                )
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(
                performanceCalculator!!.rateSpeed(
                    downloadSpeed,
                    MetricType.DOWNLOAD
                )
            )
            downloadCircle!!.animateColor(currentColor, 100)
            downloadLabel!!.setPerformance(
                performanceCalculator!!
                    .rateSpeed(
                        downloadSpeed,
                        MetricType.DOWNLOAD
                    )
            )
            downloadMeteor!!.animateColor(currentColor)
            val prog = smoothProgress!!
            prog.setColorChangeAnimationDuration(900)
            smoothProgress!!.animateToColor(currentColor)
        } catch (e: Exception) {
            Logger.w(e,"SpeedtestFragment")
        }
    }

    /**
     * Finishes a run, if the fragment is active. It stops the meteors and the progress bar,
     * enables retry and the floating button, and settles the circles into a row. It then fades the
     * header, results and list back in, unlocks navigation, restores the monster and clears the
     * window flag. A rocket-speed result additionally recolours everything and fills the results
     * panel.
     */
    fun showResults() {
        if (!AppUtils.isFragmentActive(this)) return
        setActionBarTitle(getString(R.string.test_success))
        fadeOutView(uploadMeteor!!)
        smoothProgress!!.alpha = 0f
        retryButton!!.isEnabled = true
        retryButton!!.isClickable = true
        fab!!.isEnabled = true
        fab!!.isClickable = true
        // Cancels the resetRunnable posted by startSpeedTestAnimation if it has not run yet.
        MainHandler.removeCallbacks(resetRunnable)
        if (animator != null && animator!!.isRunning) {
            animator!!.end()
        }
        latencyMeteor!!.stop()
        downloadMeteor!!.stop()
        uploadMeteor!!.stop()
        smoothProgress!!.visibility = View.GONE
        // The circles settle into the row with 0, 200 and 400 as their timing values: latency
        // first, then upload, then download.
        moveCircleToRow(latencyCircle!!, 0)
        moveCircleToRow(uploadCircle!!, 200)
        moveCircleToRow(downloadCircle!!, 400)
        headerView!!.animate().alpha(1.0f).setDuration(600).setStartDelay(300).start()
        resultsLayout!!.animate().alpha(1.0f).translationX(0.0f).setDuration(600)
            .setStartDelay(300)
            .start()
        // footerView's x is set to 0 directly, while the layout and the list animate their
        // translation back to 0.
        footerView!!.x = 0f
        footerView!!
            .animate()
            .alpha(1.0f)
            .setDuration(600)
            .setStartDelay(300)
            .start()
        resultsList!!
            .animate()
            .alpha(1.0f)
            .setInterpolator(DecelerateInterpolator())
            .translationX(0.0f)
            .setDuration(750)
            .setStartDelay(700)
            .start()
        fadeView(latencyLabel!!,0.0f,50,0)
        fadeView(downloadLabel!!,0.0f,50,0)
        fadeView(uploadLabel!!,0.0f,50,0)
        setNavigationEnabled(true)
        if (monsterController != null) {
            val prefs = PreferencesManager.getInstance()
            val hidden: Boolean = prefs.isMonsterHidden()
            // With the monster hidden by preference, only the label is hidden; otherwise the
            // monster is shown.
            if (hidden) {
                monsterController!!.hideLabel()
            } else {
                monsterController!!.showMonster()
            }
        }
        val activity: Activity? = getActivity()
        if (activity != null) {
            val win = activity.getWindow()
            if (win != null) {
                // Clears the same window flag that startTest added for the run.
                win.clearFlags(128)
            }
        }
        // For a rocket-speed result, all three circles and labels switch to the rocket text colour
        // and the ROCKET rating, and the results panel becomes visible and opaque.
        if (AppPerformance.isRocketSpeed(testResult)) {
            Analytics.INSTANCE.trackEvent("receive_generalresult_rocketspeed")
            val result = testResult

            currentColor = PerformanceColors.INSTANCE.getColorRocketText()
            downloadCircle!!.animateColor(currentColor, 100)
            val label = downloadLabel
            val rocket = SpeedRating.ROCKET
            label!!.setPerformance(rocket)
            uploadCircle!!.animateColor(currentColor, 100)
            uploadLabel!!.setPerformance(rocket)
            latencyCircle!!.animateColor(currentColor, 100)
            latencyLabel!!.setPerformance(rocket)
            resultsPanel!!.visibility = View.VISIBLE
            resultsPanel!!.alpha = 1.0f

            // The panel's own circles are looked up by id within resultsPanel only, each with a
            // max value of 1.0, a label and the rocket colour.
            var nestedCircle = resultsPanel!!.findViewById<View>(R.id.circle_download) as Circle
            nestedCircle.setColor(currentColor)
            nestedCircle.setMaxValue(1.0f)
            nestedCircle.setLabel(resources.getString(R.string.label_download))
            nestedCircle.setTextColor(currentColor)
            AppUtils
                .updateCircleDisplay(
                    Application.instance.getApplicationContext(),
                    nestedCircle,
                    1.0f,
                    testResult!!.downloadSpeed
                )
            nestedCircle = resultsPanel!!.findViewById<View>(R.id.circle_upload) as Circle
            nestedCircle.setColor(currentColor)
            nestedCircle.setMaxValue(1.0f)
            nestedCircle.setMaxValue(result!!.uploadSpeed.toFloat())
            nestedCircle.setLabel(getResources().getString(R.string.label_upload))
            nestedCircle.setTextColor(currentColor)
            AppUtils
                .updateCircleDisplay(
                    Application.instance.getApplicationContext(),
                    nestedCircle,
                    1.0f,
                    testResult!!.uploadSpeed
                )
            nestedCircle = resultsPanel!!.findViewById<View>(R.id.circle_latency) as Circle
            nestedCircle.setColor(currentColor)
            nestedCircle.setMaxValue(1.0f)
            nestedCircle.setLabel(this.getResources().getString(R.string.label_latency))
            nestedCircle.setTextColor(currentColor)
            // Latency is shown through setPingValue, while download and upload go through
            // updateCircleDisplay.
            nestedCircle.setPingValue(result.latency.toFloat())
        }
    }

    companion object {
        @JvmStatic
        fun updateResultText(fragment: SpeedtestFragment, context: Context, show: Boolean, result: SpeedTestSession) {
            val subtitle = LocationPermissionState.getText(context, result)
            val subtitleText = fragment.subtitleText
            subtitleText!!.alpha = 1f
            val summaryView = fragment.summaryText
            summaryView!!.alpha = 1f

            summaryView.text = subtitle
            if (show) {
                subtitleText.setText(R.string.summary_incomplete_kit_kat)
            } else {
                subtitleText.setText(R.string.test_status_gps_on)
            }
        }

        @JvmStatic
        fun fadeOutView(subtitle: View) {
            fadeView(subtitle,0.0f,100,0)
        }

        @JvmStatic
        fun fadeView(view: View, alpha: Float, duration: Int, startDelay: Int) {
            view.animate()
                .alpha(alpha)
                .setDuration(duration.toLong())
                .setStartDelay(startDelay.toLong())
                .start()
        }
    }
}
