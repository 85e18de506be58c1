/*
 * Shows how the latest stored speed test rates against the requirements of each matched app, paged
 * through a ViewPager. showItem turns the app's requirement table into circle scales, rates
 * download, upload and latency into colours and labels, and lets a rocket-speed result override
 * all three. onCreate loads the latest test and the matched apps, wires the pager and its page
 * listener, and shows the item named in the intent. It also holds the shared-element enter
 * transition until layout. A MonsterTouchController is attached to the monster container, with
 * listeners set in onResume and cleared in onPause.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import callbacks.CoverageMapHost;

import overlay.MonsterHost;

import app.performance.AppPerformance;
import app.performance.MetricType;
import app.performance.PerformanceConfig;
import app.performance.SpeedRating;
import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.AppPerformanceDialogTask;
import app.ui.handlers.AppPerformancePageListener;
import app.ui.handlers.AppPerformancePagerAdapter;

import monster.dialog.MonsterTouchController;
import monster.dialog.SimpleMonsterDialog;

import ui.Analytics;
import ui.AppUtils;
import ui.PerformanceColors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import model.AppItem;
import model.SpeedTestResult;

public class AppPerformanceActivity extends AppBaseActivity implements CoverageMapHost, MonsterHost {

	/**
	 * Intent extra holding the index of the app to open at; it defaults to 0, and back compares it
	 * with the current page.
	 */
	public static final String EXTRA_ITEM_NUMBER = "extra_item_nr";

	public ArrayList<AppItem> performanceItems;
	public ViewPager pager;

	public CircularTextView downloadLabel;
	public CircularTextView uploadLabel;
	public CircularTextView pingLabel;

	public Circle downloadCircle;
	public Circle uploadCircle;
	public Circle pingCircle;

	public SpeedTestResult speedTestResult;

	/**
	 * -1 marks a circle with no colour yet. The first showItem sets the colour directly and stores
	 * it, and later calls animate to the new colour over 300 ms. An actual colour of -1, which is
	 * opaque white, is treated as unset.
	 */
	public int downloadColor = -1;
	public int uploadColor = -1;
	public int pingColor = -1;

	public final Handler handler = new Handler();
	/**
	 * Within this class it is only removed from the handler in onStop.
	 */
	public final Runnable pendingTask = () -> this.monsterTouchController.showLabel();
	public SimpleMonsterDialog monsterDialog;
	public ViewGroup adContainer;
	public MonsterTouchController monsterTouchController;

	public final void showItem(final int index) {
		final AppItem app = performanceItems.get(index);
		final AppPerformance appPerformance = app.performance;

		// The AWESOME minimums are divided by 1000 before being passed as circle scales; a
		// minDownload of 25000 becomes 25.0.
		final float awesomeDownload = appPerformance.requirements.getRequirement(SpeedRating.AWESOME).minDownload / 1000.0f;
		final float awesomeUpload = appPerformance.requirements.getRequirement(SpeedRating.AWESOME).minUpload / 1000.0f;
		final float maxPing = appPerformance.requirements.getRequirement(SpeedRating.POOR).maxLatency;
		final float minPing = appPerformance.requirements.getRequirement(SpeedRating.AWESOME).maxLatency;

		// The ping circle's range is the gap between the AWESOME and POOR latency limits. With 50
		// and 300 the max is 250, and 50 is passed as the awesome value.
		pingCircle.setMaxValue(maxPing - minPing);
		pingCircle.setMaxAwesomePingValue(minPing);

		// Circles are reset before new values arrive. Ping starts at 10000 and is only animated to
		// the real latency when a result exists.
		downloadCircle.setValue(0);
		uploadCircle.setValue(0);
		pingCircle.setValue(10000);

		// With no stored test each rating is null, and its colour is whatever
		// getColorForPerformance gives for null.
		SpeedRating downloadPerf = speedTestResult == null ? null
				: appPerformance.requirements.rateSpeed(speedTestResult.downloadSpeed, MetricType.DOWNLOAD);
		int downloadColor = PerformanceColors.INSTANCE.getColorForPerformance(downloadPerf);
		SpeedRating uploadPerf = speedTestResult == null ? null
				: appPerformance.requirements.rateSpeed(speedTestResult.uploadSpeed, MetricType.UPLOAD);
		int uploadColor = PerformanceColors.INSTANCE.getColorForPerformance(uploadPerf);
		// a result without a positive latency is rated poor
		SpeedRating pingPerf = SpeedRating.POOR;
		if (speedTestResult == null) {
			pingPerf = null;
		} else if (speedTestResult.latency > 0L) {
			pingPerf = appPerformance.requirements.rateSpeed(speedTestResult.latency, MetricType.LATENCY);
		}
		int pingColor = PerformanceColors.INSTANCE.getColorForPerformance(pingPerf);
		// isRocketSpeed is called even when the result is null. When it returns true, every rating
		// becomes ROCKET and every colour the rocket colour, replacing the ratings above.
		if (AppPerformance.isRocketSpeed(speedTestResult)) {
			downloadPerf = SpeedRating.ROCKET;
			downloadColor = PerformanceColors.INSTANCE.getColorRocket();
			uploadColor = PerformanceColors.INSTANCE.getColorRocket();
			pingColor = PerformanceColors.INSTANCE.getColorRocket();
			pingPerf = downloadPerf;
			uploadPerf = pingPerf;
		}

		if (speedTestResult != null) {
			// Download and upload go through updateCircleDisplay with their awesome threshold;
			// latency is animated on its circle directly further down.
			AppUtils.updateCircleDisplay(Application.instance.getApplicationContext(), downloadCircle, awesomeDownload, speedTestResult.downloadSpeed);
		}
		if (this.downloadColor == -1) {
			this.downloadColor = downloadColor;
			downloadCircle.setColor(downloadColor);
		} else {
			downloadCircle.setColorChangeAnimationTime(300);
			downloadCircle.animateToColor(downloadColor);
		}
		downloadLabel.setPerformance(downloadPerf);

		if (speedTestResult != null) {
			AppUtils.updateCircleDisplay(Application.instance.getApplicationContext(), uploadCircle, awesomeUpload, speedTestResult.uploadSpeed);
		}
		if (this.uploadColor == -1) {
			this.uploadColor = uploadColor;
			uploadCircle.setColor(uploadColor);
		} else {
			uploadCircle.setColorChangeAnimationTime(300);
			uploadCircle.animateToColor(uploadColor);
		}
		uploadLabel.setPerformance(uploadPerf);
		if (speedTestResult != null) {
			pingCircle.animateValue(speedTestResult.latency);
		}
		if (this.pingColor == -1) {
			this.pingColor = pingColor;
			pingCircle.setColor(pingColor);
		} else {
			pingCircle.setColorChangeAnimationTime(300);
			pingCircle.animateToColor(pingColor);
		}
		pingLabel.setPerformance(pingPerf);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final Intent intent = getIntent();
		// supportFinishAfterTransition runs only when the pager still shows the item the screen
		// opened on. Opened on 2 and still on 2, it runs; moved to 3, it does not.
		final int selectedItem = intent != null ? intent.getIntExtra(EXTRA_ITEM_NUMBER, 0) : 0;
		if (selectedItem == pager.getCurrentItem()) {
			supportFinishAfterTransition();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		AppUtils.applySelectedTheme(this);
		super.onCreate(savedInstanceState);
		// 12 is Window.FEATURE_CONTENT_TRANSITIONS, which has to be requested before
		// setContentView.
		getWindow().requestFeature(12);
		// The enter transition stays postponed until the pager's global layout listener at the end
		// of onCreate starts it.
		supportPostponeEnterTransition();
		setContentView(R.layout.activity_app_performance);
		setSupportActionBar(findViewById(R.id.toolbar));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().show();
		this.getSupportActionBar().setTitle(R.string.app_performance_screen_title);

		downloadLabel = findViewById(R.id.download_rating_label);
		downloadCircle = findViewById(R.id.download_circle_view);
		uploadLabel = findViewById(R.id.upload_rating_label);
		uploadCircle = findViewById(R.id.upload_circle_view);
		pingLabel = findViewById(R.id.ping_rating_label);
		pingCircle = findViewById(R.id.ping_circle_view);

		// showItem checks for a null result and treats a missing test as unrated.
		speedTestResult = SpeedTestDatabase.getInstance(this).speedTestDao().getLatestSpeedTest();

		pager = findViewById(R.id.pager);
		final PagerAdapter adapter = new AppPerformancePagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(adapter);
		final AppPerformancePageListener pageListener = new AppPerformancePageListener(this);
		pager.addOnPageChangeListener(pageListener);
		pager.setClipToPadding(false);
		// With clipToPadding off, equal side padding and a page margin of minus twice that
		// padding, neighbouring pages overlap into the padded edges. A 16 px padding gives a -32
		// px margin.
		final int paddingMedium = (int) getResources().getDimension(R.dimen.view_padding);
		pager.setPaddingRelative(paddingMedium, 0, paddingMedium, 0);
		pager.setPageMargin(-2 * paddingMedium);

		final PerformanceConfig config = Application.getDataService();
		if (!config.ensureLoaded()) {
			config.getResults();
		}
		performanceItems = config.matchedResults;

		// With the limit equal to the item count every page stays created; 8 apps give a limit of
		// 8.
		pager.setOffscreenPageLimit(performanceItems.size());
		// notify the adapter that its data changed
		adapter.notifyDataSetChanged();

		final Intent intent = getIntent();
		// This index must be valid for performanceItems, or performanceItems.get in showItem throws. The default
		// is 0.
		final int goToItem = intent != null ? intent.getIntExtra(EXTRA_ITEM_NUMBER, 0) : 0;
		pager.setCurrentItem(goToItem);
		showItem(goToItem);

		adContainer = findViewById(R.id.monster_container);

		// Add monster to the view
		monsterTouchController = new MonsterTouchController();
		monsterTouchController.attachTo(adContainer);

		// The shared-element enter transition waits until the pager has laid out its pages.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(() -> supportStartPostponedEnterTransition());
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Returning true here keeps AppCompat from going on to onSupportNavigateUp, so home
			// runs the back check instead of a plain finish.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Listeners are attached only when the monster container was found in the layout.
		if (adContainer != null) {
			monsterTouchController.clickListener = this;
			monsterTouchController.setVisibilityListener(new AppPerformanceDialogTask(this, 1));
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (monsterTouchController != null) {
			monsterTouchController.clickListener = null;
			monsterTouchController.setVisibilityListener(null);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeCallbacks(pendingTask);
		}
		if (monsterTouchController != null) {
			final View labelView = monsterTouchController.label;
			if (labelView != null && labelView.getVisibility() == View.VISIBLE) {
				monsterTouchController.hideLabel();
			}
		}
	}

	@Override
	public final void onFragmentAttached(final Fragment fragment) {
	}

	@Override
	public final void onMonsterClick() {
		// Logs the click, then installs dialog task code 0; onResume installs code 1.
		Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster", "show_general_info_dialog");
		monsterTouchController.setVisibilityListener(new AppPerformanceDialogTask(this, 0));
	}
}
