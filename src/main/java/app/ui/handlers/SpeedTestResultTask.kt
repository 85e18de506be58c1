/*
 * Runs a Room write for a speed test result on a background thread, inside a transaction traced by
 * a Sentry child span when a parent span is active. Mode 0 renames a stored result using the
 * constructor's values. Mode 1 inserts a result, writes the new row id into it and passes it to
 * onPostExecute, which refreshes the results list, map, history and pending task, may offer the
 * rating dialog, and redraws the result text.
 */
package app.ui.handlers

import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.os.Handler
import app.database.SpeedTestDao
import io.sentry.Sentry
import io.sentry.SpanStatus
import logging.Logger
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import prefs.PreferencesManager as AppPreferences
import model.SpeedTestResult
import app.speedtest.SpeedtestFragment
import app.speedtest.MonsterDialogAction
import app.results.LoadResultsTask
import androidx.room.RoomSQLiteQuery
import app.network.SpeedTestSession
import app.stats.ConnectionType
import ui.TimeRange

// Mode 0 updates a stored result, mode 1 stores a new result and updates the screen.
class SpeedTestResultTask : AsyncTask<Any, Any, Any> {
    /**
     * Fixed by the constructor used: 1 for the no-argument form, 0 for the rename form.
     */
    val mode: Int
    var database: SpeedTestDao? = null
    var result: SpeedTestResult? = null
    /**
     * Holds the new name in mode 0 and the MonsterDialogAction callback in mode 1; only the casts
     * that read it check its type.
     */
    var target: Any? = null

    /**
     * Leaves database, result and target null; they must be set before execute, or doInBackground
     * logs and returns null.
     */
    constructor() {
        mode = 1
    }

    constructor(database: SpeedTestDao?, result: SpeedTestResult?, target: String?) {
        mode = 0
        this.database = database
        this.result = result
        this.target = target
    }

    override fun doInBackground(vararg params: Any?): Any? {
        return when (mode) {
            0 -> {
                // Mode 0 needs both result and database to be non-null; the !! throws otherwise.
                val resultId = result!!.id
                val dao = database!!
                val parentSpan = Sentry.getSpan()
                // With no active parent span, no child is made and the safe calls skip every span
                // step below.
                val span = parentSpan?.startChild(
                    "db.sql.room",
                    "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao"
                )
                val db = dao.database
                db.assertNotSuspendingTransaction()
                val updateStatement = dao.updateNameStatement
                val statement = updateStatement.acquire()
                // Parameter 1 is the name, bound as NULL when the new name is null; parameter 2 is
                // the row id.
                val value = target as String?
                if (value == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, value)
                }
                statement.bindLong(2, resultId)
                try {
                    db.beginTransaction()
                    try {
                        // If the update throws, setTransactionSuccessful is skipped and
                        // endTransaction rolls the change back; the span then ends without an OK
                        // status.
                        statement.executeUpdateDelete()
                        db.setTransactionSuccessful()
                        span?.setStatus(SpanStatus.OK)
                    } finally {
                        db.endTransaction()
                        span?.finish()
                    }
                } finally {
                    // Returns the statement to the shared pool in every case, after the
                    // transaction has ended.
                    updateStatement.release(statement)
                }
                null
            }

            else -> {
                val speedTestResult = result
                if (speedTestResult == null) {
                    Logger.log("SaveSpeedTestResultTask", "Received a NULL SpeedTestResult")
                    null
                } else {
                    val dao = database
                    if (dao != null) {
                        val parentSpan = Sentry.getSpan()
                        val span = parentSpan?.startChild(
                            "db.sql.room",
                            "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao"
                        )
                        val db = dao.database
                        db.assertNotSuspendingTransaction()
                        db.beginTransaction()
                        val insertedId = try {
                            val insertAdapter = dao.cacheStatement
                            // Acquires the statement, binds the result, inserts and releases it.
                            val id = insertAdapter.insertAndReturnId(speedTestResult)
                            db.setTransactionSuccessful()
                            span?.setStatus(SpanStatus.OK)
                            id
                        } finally {
                            db.endTransaction()
                            span?.finish()
                        }
                        // Reached only after the transaction commits, because a failed insert
                        // throws before this line; the result then carries the row id the insert
                        // returned.
                        speedTestResult.id = insertedId
                        speedTestResult
                    } else {
                        Logger.log("SaveSpeedTestResultTask", "SpeedTestDao is null")
                        null
                    }
                }
            }
        }
    }

    override fun onPostExecute(result: Any?) {
        // Mode 0 produces no result, so it falls through to the default AsyncTask handling.
        when (mode) {
            1 -> {
                // The save must have succeeded and a callback must be set; otherwise no screen
                // state changes.
                val savedResult = result as SpeedTestResult?
                val callback = target as MonsterDialogAction?
                if (callback != null && savedResult != null) {
                    val fragment = callback.fragment
                    fragment.testStartTime = savedResult.id
                    val adapter = fragment.resultsAdapter!!
                    adapter.hasResult = true
                    adapter.result = savedResult
                    adapter.notifyDataSetChanged()
                    LoadResultsTask(fragment).execute()
                    val listener = fragment.activity
                    // Skipped when the fragment is no longer attached; the cast assumes the
                    // activity is MainActivity.
                    if (listener != null) {
                        val activity = listener as MainActivity
                        activity.testPhase = TestPhase.FINISHED
                        activity.mapFragment?.viewModel?.loadStats()
                        val historyFragment = activity.historyFragment
                        if (historyFragment != null) {
                            historyFragment.reloadHistory()
                        }
                        val resultFragment = activity.speedTestFragment
                        val handler: Handler = activity.handler
                        // The pending task runs four seconds later, and only when the activity has
                        // a speed test fragment.
                        if (resultFragment != null) {
                            handler.postDelayed(activity.pendingTask, 4000L)
                        }

                        // Offer the rating dialog once at least five tests exist, the first one three days old,
                        // and the last prompt at least a week ago.
                        AppPreferences.getInstance()
                        if (AppPreferences.isMonsterEnabled()) {
                            AppPreferences.getInstance()
                            if (!AppPreferences.getSharedPreferences().getBoolean("pref_monster_dialog_rated", false)) {
                                val dao = SpeedTestDatabase.getInstance(activity).speedTestDao()
                                // With fewer than five stored tests the check ends here, before
                                // any query runs.
                                if (dao.countSpeedTests() >= 5L) {
                                    val parentSpan = Sentry.getSpan()
                                    val span = parentSpan?.startChild(
                                        "db.sql.room",
                                        "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao"
                                    )
                                    val query = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0)
                                    val db = dao.database
                                    db.assertNotSuspendingTransaction()
                                    val cursor: Cursor = db.query(query)
                                    val firstTestTime = try {
                                        // An empty table yields 0, which the check below treats as
                                        // having no first test, so no dialog is offered.
                                        if (cursor.moveToFirst()) cursor.getLong(0) else 0L
                                    } finally {
                                        cursor.close()
                                        span?.finish()
                                        query.release()
                                    }
                                    val dayMillis = TimeRange.DAY.lengthMillis
                                    val currentTimeMillis = System.currentTimeMillis()
                                    // Needs three times DAY's length: a first test two days old
                                    // fails, one four days old passes.
                                    if (firstTestTime != 0L && currentTimeMillis - firstTestTime >= 3L * dayMillis) {
                                        AppPreferences.getInstance()
                                        val sinceAsked = currentTimeMillis -
                                            AppPreferences.getSharedPreferences().getLong("pref_monster_dialog_rate_asked_time", 0L)
                                        // An asked time that was never stored reads as 0, which
                                        // makes sinceAsked the whole current epoch time, far above
                                        // a week, so the first prompt is allowed. An asked time
                                        // eight days back also passes; two days back does not.
                                        if (sinceAsked == 0L || sinceAsked >= dayMillis * 7L) {
                                            handler.postDelayed(RateDialogTask(activity, 0), 500L)
                                        }
                                    }
                                }
                            }
                        }

                        val context: Context? = fragment.context
                        if (context != null) {
                            // Without a last result the method returns here and the result text is
                            // not redrawn.
                            val speedTestResult = fragment.lastResult ?: return
                            val connectionType = speedTestResult.connectionType
                            val summary = SpeedTestSession(
                                speedTestResult.measurement,
                                when (connectionType) {
                                    // Raw type 0 maps to MOBILE, 1 to WIFI, and any other value,
                                    // such as 2, to NONE; the raw number is passed on too, and a
                                    // missing label or detail becomes an empty string.
                                    0 -> ConnectionType.MOBILE
                                    1 -> ConnectionType.WIFI
                                    else -> ConnectionType.NONE
                                },
                                connectionType,
                                speedTestResult.label ?: "",
                                speedTestResult.detail ?: ""
                            )
                            SpeedtestFragment.updateResultText(fragment, context, true, summary)
                        }
                    }
                }
            }

            else -> super.onPostExecute(result)
        }
    }
}
