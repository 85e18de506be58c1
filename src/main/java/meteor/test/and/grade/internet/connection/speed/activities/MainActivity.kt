/*
 * Runs the main screen: a four-page ViewPager2 tied to tabs, a navigation drawer behind the
 * toolbar, and a banner controller placed in the ad container with this activity set as its click
 * listener. Page fragments report themselves through onFragmentAttached, which fills the fragment
 * fields; later methods read those fields and treat null as not attached yet. currentFragmentPage
 * picks which fragment gets page resume and pause calls and which branch a banner tap takes.
 * onCreate builds everything once. onResume wires the banner listeners, registers the connectivity
 * receiver and turns on my-location layers, and onPause undoes the registration and listeners, so
 * the two must stay paired.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import overlay.MonsterHost

import speedtest.HistoryFragment
import app.speedtest.MonsterDialogAction
import app.speedtest.SpeedtestFragment as SpeedTestFragment

import app.net.ConnectivityStateReceiver


import app.base.BaseActivity
import callbacks.CoverageMapHost
import callbacks.ListUpdateListener

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import permissions.PermissionChecker

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

import app.ui.handlers.AppBaseActivity
import androidx.appcompat.app.ActionBarDrawerToggle as DrawerToggle
import app.ui.handlers.MonsterDialogClickListener
import app.ui.handlers.MonsterDialogStep
import base.NavigationClickHandler
import app.ui.handlers.RateDialogTask
import app.ui.handlers.TabSelectListener
import app.ui.handlers.ConnectionState
import app.ui.handlers.TestPhase

import app.core.DeviceSdkInfo

import java.util.concurrent.atomic.AtomicBoolean

import adapters.MainPagerAdapter
import androidx.core.content.ContextCompat
import app.coveragemap.CoverageMapFragment
import fragments.BaseFragment
import app.map.MapStatsFragment
import meteor.test.and.grade.internet.connection.speed.R
import monster.dialog.MonsterRatingDialog
import monster.dialog.MonsterTouchController
import monster.dialog.SimpleMonsterDialog
import pagecallbacks.PageChangeCallback
import app.screen.ScreenPage
import pub.devrel.easypermissions.EasyPermissions
import prefs.PreferencesManager
import com.google.android.material.tabs.TabLayoutMediator
import ui.Analytics
import ui.AppUtils
import ui.PerformanceColors

class MainActivity : AppBaseActivity(), MonsterHost,
    ListUpdateListener, BaseActivity, CoverageMapHost
{
    var coverageFragment: CoverageMapFragment? = null
    var historyFragment: HistoryFragment? = null
    var locationHelper: PermissionChecker? = null
    var ploveHelper: DeviceSdkInfo? = null
    // Index of the visible page, using the same 0 to 3 numbering as the ScreenPage list built in
    // onCreate. getPageFragment, onMonsterClick and the pause and resume paths all branch on it.
    @JvmField var currentFragmentPage: Int = 0
    @JvmField var previousPage: Int = 0

    var pagerAdapter: MainPagerAdapter? = null
    var toolbar: Toolbar? = null
    var viewPager: ViewPager2? = null
    var adContainer: ViewGroup? = null
    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var drawerEnabled = false
    var drawerToggle: DrawerToggle? = null
    @JvmField var bannerController: MonsterTouchController? = null
    var navigationView: NavigationView? = null
    var mapFragment: MapStatsFragment? = null
    var tabLayout: TabLayout? = null
    @JvmField var speedTestFragment: SpeedTestFragment? = null
    val pendingTask = RateDialogTask(this, 1)
    @JvmField var adHelper: MonsterRatingDialog? = null
    @JvmField var adController: SimpleMonsterDialog? = null
    @JvmField var testPhase: TestPhase = TestPhase.READY
    var connectionState: ConnectionState = ConnectionState.UNKNOWN
    var visibilityReq: Int = 0
    // Handler() with no argument binds to the looper of the thread that constructs the activity,
    // which is the main thread for an activity.
    @JvmField val handler = Handler()
    @JvmField val delayedTaskScheduled = AtomicBoolean(false)
    var connectivityReceiver: ConnectivityStateReceiver? = null
    var isVisibilityRequested = true
    // True while the speed test shows the back arrow in place of the menu icon.
    var backArrowShown = false

    // Only the map page (1) and the coverage page (2) map to a BaseFragment here. Pages 0 and 3,
    // and any other index, give null, so onPageResumed and onPagePaused reach only those two
    // pages.
    fun getPageFragment(i1: Int): BaseFragment? {
        return when (i1) {
            1 -> mapFragment
            2 -> coverageFragment
            else -> null
        }
    }

    // An enabled drawer is unlocked, so a swipe opens it; a disabled one is locked closed.
    fun setDrawerEnabled(enabled: Boolean) {
        // The flag is stored before the lock mode changes. drawerLayout must already be found, so
        // onCreate calls this only after the drawer lookup.
        drawerEnabled = enabled
        if (enabled) {
            drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }


    override fun onMonsterClick() {
        // The returned instance is discarded; getInstance is called before each static
        // PreferencesManager check.
        PreferencesManager.getInstance()
        if (!PreferencesManager.isDialogShown("pref_monster_dialog_pro")) {
            Analytics.INSTANCE.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog")
            PreferencesManager.getInstance()
            // First-time path: if the pro dialog has not been shown and the all-set dialog may be
            // shown, the banner gets step 3 and the page routing below is skipped.
            if (PreferencesManager.canShowAllSetDialog()) {
                bannerController!!.setVisibilityListener(MonsterDialogStep(this, 3))
                return
            }
        }
        // Page numbers match onCreate's list: 0 speed test, 1 map and stats, 2 coverage, 3
        // history. If the page's fragment has not attached, the tap does nothing.
        when (currentFragmentPage) {
            0 -> {
                speedTestFragment?.let { f ->
                    if (f.resultsPanel?.visibility == View.VISIBLE) {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog")
                        if (AppUtils.isFragmentActive(f)) {
                            f.monsterController?.let { mgr ->
                                mgr.setVisibilityListener(MonsterDialogAction(f, 3))
                            }
                        }
                    } else if (f.headerView?.alpha == 1.0f) {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog")
                        if (AppUtils.isFragmentActive(f)) {
                            f.monsterController!!.setVisibilityListener(MonsterDialogAction(f, 4))
                        }
                    } else {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog")
                        // The dialog builder is created once per fragment and reused on later
                        // taps; only its primary button is set on each tap.
                        if (f.dialogBuilder == null) {
                            f.dialogBuilder = SimpleMonsterDialog(f.monsterController)
                        }
                        f.dialogBuilder?.setPrimaryButton(f.getString(R.string.monster_got_it), null)
                    }
                }
            }
            1 -> {
                mapFragment?.let {
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog")
                    bannerController!!.setVisibilityListener(MonsterDialogStep(this, 4))
                }
            }
            3 -> {
                historyFragment?.let {
                    Analytics.INSTANCE.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog")
                    bannerController!!.setVisibilityListener(MonsterDialogStep(this, 5))
                }
            }
            2 -> {
                coverageFragment?.let {
                    Analytics.INSTANCE.trackEvent("coverage_fragment", "clicked_monster", "show_general_info_dialog")
                    bannerController!!.setVisibilityListener(MonsterDialogStep(this, 0))
                }
            }
        }
    }

    override fun onListUpdated(i1: Int, list: MutableList<*>?) {
        list.toString()
    }

    override fun onArrayListUpdated(i1: Int, arrayList: ArrayList<*>?) {
        arrayList.toString()
    }

    // The first instance of each page fragment type is kept, and later attaches of the same type
    // are ignored, with one exception below.
    override fun onFragmentAttached(fragment: Fragment?) {
        fragment.toString()
        if (fragment is HistoryFragment) {
            if (this.historyFragment == null) {
                this.historyFragment = fragment
            }
            // Set on every history attach, even when the stored instance is kept, because onPause
            // clears this listener.
            this.historyFragment!!.listener = this
            return
        }
        if (fragment is MapStatsFragment) {
            if (this.mapFragment == null) {
                this.mapFragment = fragment as MapStatsFragment?
                return
            }
            return
        }
        if (fragment is SpeedTestFragment) {
            if (this.speedTestFragment == null) {
                this.speedTestFragment = fragment
                return
            }
            return
        }
        if (fragment is CoverageMapFragment && this.coverageFragment == null) {
            this.coverageFragment = fragment
        }
    }

    // Request 3000 re-reads the swipe-menu preference and reapplies the drawer lock. Request 4000
    // with result code 1 reloads history and the map statistics. Any other request and result pair
    // does nothing beyond the super call.
    override fun onActivityResult(i1: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i1, i2, intent)
        if (i1 == 3000) {
            PreferencesManager.getInstance()
            setDrawerEnabled(PreferencesManager.getPreferences().getBoolean("pref_swipe_menu", false))
        } else {
            if (i1 == 4000 && i2 == 1) {
                this.historyFragment?.let { history ->
                    history.reloadHistory()
                    // mapFragment is dereferenced with !!, so this branch needs the map page
                    // attached as well as the history page.
                    val viewModel = mapFragment!!.viewModel
                    viewModel.loadStats()
                    viewModel.loadResultsForFilter()
                }
            }
        }
    }

    // Back closes the drawer while the navigation view is on screen; only when the drawer is
    // hidden does back reach the default handling.
    override fun onBackPressed() {
        if (navigationView!!.isShown) {
            drawerLayout!!.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // The toggle needs configuration changes to keep its indicator in step with the drawer.
        drawerToggle!!.onConfigurationChanged(configuration)
    }

    override fun onCreate(bundle: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        AppUtils.applySelectedTheme(this)
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)
        this.toolbar = findViewById(R.id.main_toolbar)
        this.adContainer = findViewById(R.id.bannerContainer)
        PerformanceColors.INSTANCE.init(this)
        // The tab labels are read from this list by position, so its order fixes each tab's title.
        val list = ArrayList<ScreenPage>()
        val string = getString(R.string.tab_speed_test)
        list.add(ScreenPage(string, 0))
        val string2 = getString(R.string.tab_map_stats)
        list.add(ScreenPage(string2, 1))
        val string3 = getString(R.string.tab_coverage)
        list.add(ScreenPage(string3, 2))
        val string4 = getString(R.string.tab_history)
        list.add(ScreenPage(string4, 3))

        pagerAdapter = MainPagerAdapter(this)
        toolbar!!.setTitle(R.string.main_title)
        setSupportActionBar(toolbar)
        viewPager = findViewById(R.id.view_pager)
        viewPager!!.adapter = pagerAdapter
        // With four pages, a limit of 3 keeps every other page alive around the visible one, so
        // switching tabs does not destroy page fragments.
        viewPager!!.offscreenPageLimit = 3
        // registers the page change callback on the pager
        viewPager!!.registerOnPageChangeCallback(PageChangeCallback(this, 2))
        // Swiping is off, so the page changes only through tab selection or code.
        viewPager!!.setUserInputEnabled(false)
        // The first screen view is reported here because the pager starts on page 0, the speed
        // test.
        Analytics.INSTANCE.reportScreenView(this, "speedtest_fragment")
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        this.tabLayout = tabLayout
        // binds the tabs to the pager
        val pager = viewPager!!
        // The mediator may be attached only once, and only after the pager has an adapter; this is
        // why the adapter is set before this point. Attaching also syncs the tab indicator to the
        // current page.
        TabLayoutMediator(tabLayout, pager) { tab, position -> tab.text = list[position].title }.attach()
        this.drawerLayout = findViewById(R.id.drawerLayout)
        this.navigationView = findViewById(R.id.navigationView)
        // A null tint list keeps the menu icons in their own colors.
        navigationView!!.setItemIconTintList(null)
        navigationView!!.setNavigationItemSelectedListener(MonsterDialogClickListener(this, 1))
        this.drawerToggle = DrawerToggle(this, drawerLayout, toolbar!!, R.string.drawer_open, R.string.drawer_close)
        drawerLayout!!.addDrawerListener(drawerToggle!!)
        PreferencesManager.getInstance()
        // The preference defaults to false, so a new install starts with the drawer locked closed.
        setDrawerEnabled(PreferencesManager.getPreferences().getBoolean("pref_swipe_menu", false))
        // With the drawer indicator off, the custom hamburger icon is shown, and taps on it go to
        // toolbarNavigationClickListener instead of toggling the drawer.
        drawerToggle!!.isDrawerIndicatorEnabled = false
        drawerToggle!!.setHomeAsUpIndicator(R.drawable.ic_menu_hamburger)
        drawerToggle!!.toolbarNavigationClickListener = NavigationClickHandler(this, 1)
        // onResume and onPause use the banner controller, so it must be created and attached here
        // before the first resume.
        val banner = MonsterTouchController()
        this.bannerController = banner
        banner.attachTo(adContainer)
        this.tabLayout!!.addOnTabSelectedListener(TabSelectListener(this, list))
        // The receiver is only created here; onResume registers it and onPause unregisters it.
        this.connectivityReceiver = ConnectivityStateReceiver()
        this.connectivityReceiver!!.target = this
        this.ploveHelper = DeviceSdkInfo(0)
        locationHelper = PermissionChecker(applicationContext, ploveHelper!!)
    }

    override fun getActionBarHelper() = supportActionBar

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The drawer toggle handles the item first; true means it used the item, otherwise default
        // handling runs.
        if (item != null && drawerToggle!!.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Mirrors onResume. It clears the static resumed flag, unregisters the receiver, and removes
    // the banner's listeners so taps no longer reach this activity. It then pauses the current
    // page's fragment, which applies only to the map or coverage page.
    override fun onPause() {
        val previousFragment: BaseFragment?

        mainActivityResumed = false
        // Both this call and the registration in onResume check the same receiver, which onCreate
        // sets once, so each unregister matches an earlier register.
        connectivityReceiver?.let { unregisterReceiver(it) }
        bannerController?.let { banner ->
            banner.clickListener = null
            banner.setVisibilityListener(null)
        }
        historyFragment?.listener = null
        previousFragment = getPageFragment(currentFragmentPage)
        previousFragment?.onPagePaused()
        super.onPause()
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        // Called after the restore in onPostCreate so the toggle's indicator matches the drawer
        // state that was restored.
        drawerToggle!!.syncState()
    }

    override fun onRequestPermissionsResult(i1: Int, strings: Array<String>, iArr: IntArray) {
        super.onRequestPermissionsResult(i1, strings, iArr)
        // The results are also forwarded to EasyPermissions with this activity as the receiver of
        // its callbacks.
        EasyPermissions.onRequestPermissionsResult(i1, strings, iArr, this)
    }

    override fun onResume() {
        super.onResume()
        // Set after super.onResume, so the static flag is true only once the activity is resumed.
        mainActivityResumed = true
        bannerController!!.apply {
            PreferencesManager.getInstance()
            // The label follows the monster-enabled preference on every resume, so a change made
            // on another screen shows on return.
            if (PreferencesManager.isMonsterEnabled()) {
                showLabel()
            } else {
                hideLabel()
            }
            clickListener = this@MainActivity
            setVisibilityListener(MonsterDialogStep(this@MainActivity, 2))
        }

        if (connectivityReceiver != null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            // From API 33 the flag-taking registration is used, with the receiver marked exported;
            // older versions use the plain call.
            if (Build.VERSION.SDK_INT >= 33) {
                ContextCompat.registerReceiver(this, this.connectivityReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
            } else {
                registerReceiver(this.connectivityReceiver, intentFilter)
            }
        }
        getPageFragment(currentFragmentPage)?.onPageResumed()
        // The my-location layers are turned on only when location permission is held, and each map
        // is skipped while its fragment or map object is still null.
        if (locationHelper!!.hasLocationPermission()) {
            coverageFragment?.googleMap?.setMyLocationEnabled(true)
            mapFragment?.let { it.mapPresenter.map?.setMyLocationEnabled(true) }
        }
    }

    companion object {
        /**
         * This flag is static, so it reflects the last MainActivity instance to resume or pause,
         * and other code can read it without holding the activity.
         */
        @JvmField
        var mainActivityResumed: Boolean = false
    }
}
