/*
 * Lets the user arrange up to six chosen apps. onCreate fills six slot controllers from the stored
 * matched results and builds empty controllers for the remaining slots. It sets up a four-column
 * grid that a posted runnable fills after layout, and hides a drag copy on the remove zone. Every
 * item controller's view gets an AppChooserTouchListener. Back and up both call saveAndFinish,
 * which gathers the slots' apps, clears and rewrites the stored choices through Room statements
 * inside traced transactions, sets a result code and finishes. The MonsterTouchController attached
 * to the root gets its listeners in onResume and loses them in onPause.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import overlay.MonsterHost;

import app.ui.handlers.AppController;
import app.database.AppChoiceDaoImpl;
import app.database.AppChoiceInsertStatement;
import app.database.SpeedTestStatement;
import app.performance.PerformanceConfig;
import app.ui.handlers.AppBaseActivity;
import app.ui.handlers.AppChooserClickListener;
import app.ui.handlers.AppChooserRefreshRunnable;
import app.ui.handlers.AppChooserTask;
import app.ui.handlers.AppChooserTouchListener;
import app.ui.handlers.SlotState;

import monster.dialog.MonsterTouchController;
import monster.dialog.SimpleMonsterDialog;

import ui.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.HashSet;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

import model.AppItem;

/**
 * App chooser.
 */
public class AppChooserActivity extends AppBaseActivity implements MonsterHost {

	/**
	 * Index given to the flush button's click listener; the done button's listener gets 1.
	 */
	public static final int DEFAULT_INDEX = 0;
	public CustomScrollView scrollView;
	public GridLayout grid;

	public AppController dragSlot;
	public Button doneButton;

	public float rawX, rawY;
	public int[] originPosition;

	public int hoverIndex = -1;

	// controllers of the six chosen slots
	public AppController[] choices;

	/**
	 * Slot-indexed apps built in onCreate: six entries, with null for each empty slot.
	 * saveAndFinish writes each non-null entry with its array index as the stored position, while
	 * the result code is computed from choices instead.
	 */
	public AppItem[] selectedApps;
	// used for results
	public final HashSet<AppItem> chosenApps = new HashSet<>();

	// Initial configuration of the selected apps
	public ArrayList<AppItem> originalChoices = new ArrayList<>();

	// List of all the items to show in the grid
	public ArrayList<AppItem> appItems;

	public SimpleMonsterDialog monsterDialog;
	public MonsterTouchController monsterTouchController;

	/**
	 * Within this class it is only used to cancel scrollTask in onStop.
	 */
	public final Handler handler = new Handler();

	public int dropIndex = -1;
	public boolean dragging = false;

	public float downY;

	public float downX;

	public long elapsed;

	public long downTime;

	public final AppChooserRefreshRunnable scrollTask = new AppChooserRefreshRunnable(this, 0);

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_chooser);

		final ViewGroup rootView = findViewById(R.id.root_view);

		// getResults supplies the grid's items. When ensureLoaded returns false, getResults is
		// called again with its return ignored, before matchedResults is read as the stored
		// choices.
		final PerformanceConfig config = Application.getDataService();
		appItems = config.getResults();

		if(!config.ensureLoaded()) {
			config.getResults();
		}

		// This is the config's own list, not a copy. The loop below walks copyList, and
		// saveAndFinish compares against this list.
		originalChoices = config.matchedResults;
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBarHelper = getSupportActionBar();
		if (actionBarHelper != null) {
			actionBarHelper.setDisplayHomeAsUpEnabled(true);
			actionBarHelper.show();
			actionBarHelper.setTitle(R.string.app_screen_title);
		}

		// init choices
		final AppItem[] choicesArr = new AppItem[6];
		final AppController[] chosenControllers = new AppController[6];

		final ArrayList<AppItem> copyList = new ArrayList<>(originalChoices);

		final int[] recycleIds = new int[] {
				R.id.choice0, R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4, R.id.choice5 };

		int controllerIndex = 0;

		// Slots follow list order, not position. Position only has to lie in 0..5, and
		// controllerIndex picks the slot, so items with positions 3 and 1 land in slots 0 and 1.
		// Null items are skipped without using a slot, and items past the sixth are dropped.
		for (AppItem appItem : copyList) {
			if (appItem != null) {
				// Every item advances the slot index; only items with a valid position are placed
				int targetIndex = appItem.position;

				if (targetIndex >= 0 && targetIndex < 6 && controllerIndex >= 0 && controllerIndex < 6) {
					choicesArr[controllerIndex] = appItem;

					int recycleId = recycleIds[controllerIndex];
					final AppController controller = new AppController();
					controller.random = this;
					// The touch listener is built while the slot is EMPTY, and the state is then
					// set to CHOSEN. addApp follows the same sequence but ends in
					// CHOOSEABLE.
					controller.scheduler = SlotState.EMPTY;
					final AppChooserTouchListener touchListener = new AppChooserTouchListener(controller, 0);
					controller.scheduler = SlotState.CHOSEN;
					controller.listeners = appItem;
					controller.registrationStatus = findViewById(recycleId);
					controller.bindView(appItem);
					((TextView) controller.viewCache).setVisibility(View.GONE);
					((View) controller.registrationStatus).setOnTouchListener(touchListener);

					chosenControllers[controllerIndex] = controller;
				}
				controllerIndex++;
			}
		}

		// For any remaining empty slots, initialize them
		for (int j = controllerIndex; j < 6; j++) {
			int recycleId = recycleIds[j];
			chosenControllers[j] = new AppController(this, recycleId);
		}

		selectedApps = choicesArr;
		choices = chosenControllers;

		scrollView = findViewById(R.id.scroll_view_grid);
		grid = findViewById(R.id.grid_view);

		// ADD ITEMS
		grid.setColumnCount(4);
		// Integer division: 13 items give (13 + 1) / 4 = 3 rows.
		int rowCount = (appItems.size() + 1) / 4;
		grid.setRowCount(rowCount);

		// Posting defers the runnable until the grid has been laid out, when grid.getWidth() is
		// non-zero. addApp sizes cells from that width.
		grid.post(new AppChooserRefreshRunnable(this, 1));

		((View) new AppController(this, R.id.hidden_choice).registrationStatus).setVisibility(View.GONE);

		// The drag copy lives on the remove_zone view; it starts in CHOSEN state and hidden.
		dragSlot = new AppController(this, R.id.remove_zone);
		dragSlot.scheduler = SlotState.CHOSEN;
		((View) dragSlot.registrationStatus).setVisibility(View.GONE);

		// The dragged copy follows the finger: the touch listener dispatches it events whose x and y are
		// where its corner goes.
		((View) dragSlot.registrationStatus).setOnTouchListener((v, event) -> {
			v.setX(event.getX());
			v.setY(event.getY());
			return true;
		});

		hoverIndex = -1;

		final Button flushButton = findViewById(R.id.flush_button);
		flushButton.setOnClickListener(new AppChooserClickListener(this, DEFAULT_INDEX));

		doneButton = findViewById(R.id.done_button);
		doneButton.setOnClickListener(new AppChooserClickListener(this, 1));

		// Add monster to the view
		monsterTouchController = new MonsterTouchController();
		monsterTouchController.attachTo(rootView);

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Listeners are installed here and cleared in onPause, so the controller drops its
		// references to this activity while paused.
		monsterTouchController.clickListener = this;
		monsterTouchController.setVisibilityListener(new AppChooserTask(this, 0));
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
			// Cancels a pending scrollTask so it cannot run against a stopped screen.
			handler.removeCallbacks(scrollTask);
		}
		if (monsterTouchController != null) {
			final View labelView = monsterTouchController.label;
			// The label is hidden only if it exists and is visible.
			if (labelView != null && labelView.getVisibility() == View.VISIBLE) {
				monsterTouchController.hideLabel();
			}
		}
	}

	@Override
	public final void onMonsterClick() {
		// A click installs task code 1; onResume installs code 0.
		monsterTouchController.setVisibilityListener(new AppChooserTask(this, 1));
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// 4 is KeyEvent.KEYCODE_BACK; back is consumed and saves the choices instead of taking the
		// default finish.
		if (keyCode == 4) {
			saveAndFinish(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onSupportNavigateUp() {
		saveAndFinish(false);
		return true;
	}


	// Creates a new view controller for the app choice and adds it to the grid
	public static void addApp(@NonNull AppChooserActivity activity, @NonNull final AppItem item) {
		// Repeats the slot setup from onCreate, but on a freshly inflated choice_layout. It ends
		// in CHOOSEABLE instead of CHOSEN, leaves viewCache unhidden and appends the view to the
		// grid.
		final AppController controller = new AppController();
		controller.random = activity;
		controller.scheduler = SlotState.EMPTY;
		final AppChooserTouchListener touchListener = new AppChooserTouchListener(controller, 0);
		controller.scheduler = SlotState.CHOOSEABLE;
		controller.listeners = item;
		controller.registrationStatus = LayoutInflater.from(activity).inflate(R.layout.choice_layout, null);
		controller.bindView(item);
		((View) controller.registrationStatus).setOnTouchListener(touchListener);

		// The layout params are read after addView because the view was inflated with no parent.
		// The grid gives it GridLayout.LayoutParams, which the cast relies on.
		activity.grid.addView((View) controller.registrationStatus);
		final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) ((View) controller.registrationStatus).getLayoutParams();

		// Each cell is a quarter of the grid's width and 15 dp taller than wide, with a 15 dp top
		// margin; a 1080 px grid gives cells 270 px wide. Before layout, getWidth returns 0, which
		// gives zero-width cells.
		layoutParams.width = (int) (activity.grid.getWidth() / 4);
		layoutParams.height = layoutParams.width + AppUtils.dpToPx(activity, 15);
		layoutParams.topMargin = AppUtils.dpToPx(activity, 15);

		((View) controller.registrationStatus).setLayoutParams(layoutParams);
		((View) controller.registrationStatus).invalidate();
	}
	/*
	 * HELPERS && OVERRIDES
	 */

	public final void saveAndFinish(final boolean addAdditionalResult) {
		final Intent resultIntent = new Intent();
		// chosenApps is rebuilt from the six slot controllers, ignoring slots with no controller
		// or no item.
		chosenApps.clear();
		final AppController[] chosenViews = choices;

		for (AppController controller : chosenViews) {
			if (controller != null && controller.listeners != null) {
				chosenApps.add((AppItem) controller.listeners);
			}
		}

		// save choices: clear the stored ones, then store each chosen app with its slot
		if (selectedApps != null) {
			// The clear and each insert run in separate Room transactions on the calling thread.
			final AppChoiceDaoImpl dao = SpeedTestDatabase.getInstance(this).appChoiceDao();
			final ISpan parentSpan = Sentry.getSpan();
			final ISpan clearSpan;
			// A tracing span is created as a child of the current Sentry span only if one exists;
			// with none, every span call is skipped.
			if (parentSpan != null) {
				clearSpan = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao");
			} else {
				clearSpan = null;
			}
			final RoomDatabase database = (SpeedTestDatabase_Impl) dao.database;
			database.assertNotSuspendingTransaction();
			final SpeedTestStatement clearStatement = (SpeedTestStatement) dao.clearStatement;
			// The statement is acquired before the transaction and released in the outer finally,
			// even if the delete throws.
			final SupportSQLiteStatement clearQuery = clearStatement.acquire();
			try {
				database.beginTransaction();
				try {
					clearQuery.executeUpdateDelete();
					database.setTransactionSuccessful();
					if (clearSpan != null) {
						clearSpan.setStatus(SpanStatus.OK);
					}
				} finally {
					database.endTransaction();
					if (clearSpan != null) {
						clearSpan.finish();
					}
				}
			} finally {
				clearStatement.release(clearQuery);
			}
			for (int i = 0; i < selectedApps.length; i++) {
				final AppItem app = selectedApps[i];
				if (app != null) {
					final String appId = app.performance.name;
					final ISpan currentSpan = Sentry.getSpan();
					final ISpan insertSpan;
					if (currentSpan != null) {
						insertSpan = currentSpan.startChild("db.sql.room",
								"meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao");
					} else {
						insertSpan = null;
					}
					database.assertNotSuspendingTransaction();
					database.beginTransaction();
					try {
						final AppChoiceInsertStatement insertStatement = (AppChoiceInsertStatement) dao.insertStatement;
						final SupportSQLiteStatement insertQuery = insertStatement.acquire();
						try {
							// Argument 1 is the app's performance name, bound as SQL NULL when the
							// name is null; argument 2 is the slot index.
							if (appId == null) {
								insertQuery.bindNull(1);
							} else {
								insertQuery.bindString(1, appId);
							}
							insertQuery.bindLong(2, i);
							insertQuery.executeInsert();
						} finally {
							insertStatement.release(insertQuery);
						}
						database.setTransactionSuccessful();
						if (insertSpan != null) {
							insertSpan.setStatus(SpanStatus.OK);
						}
					} finally {
						database.endTransaction();
						if (insertSpan != null) {
							insertSpan.finish();
						}
					}
				}
			}
		}

		// let caller know the choices have changed
		if (addAdditionalResult) {
			// Result codes: 2 when addAdditionalResult is true; otherwise 0 if every chosen app is
			// among the original choices, and 1 if not. With originals {A, B}, choosing {A} gives
			// 0 and choosing {A, C} gives 1.
			setResult(2, resultIntent);
		} else {
			if (originalChoices.containsAll(chosenApps)) {
				setResult(0, resultIntent);
			} else {
				setResult(1, resultIntent);
			}
		}
		finish();
	}

	/**
	 * Bounds are inclusive on all four edges and in screen coordinates, so x and y must be raw
	 * screen values. A 100 by 50 view at (20, 40) contains (120, 90) but not (121, 90).
	 */
	public static boolean isInside(@NonNull final View view, final float x, final float y) {
		final int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		return x >= pos[0] && x <= pos[0] + view.getWidth() && y >= pos[1] && y <= pos[1]
				+ view.getHeight();
	}
}
