/*
 * Lists the stored speed tests and deletes one when its row is swiped. reloadHistory reads all
 * tests on a new thread and posts them to the list view, where showResults refills the adapter,
 * sets the summary and which views show, then passes the list to the listener. A swipe reaches
 * deleteResult, which drops the row, has the coverage map reload, deletes the stored test in a
 * Room transaction traced as a Sentry span, and reloads.
 */
package speedtest

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.ClickHandler
import callbacks.CoverageMapHost
import callbacks.ListUpdateListener
import io.sentry.Sentry
import io.sentry.SpanStatus
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import results.ResultDetails
import java.util.Locale

/**
 * The main screen's history page: the stored speed tests, newest first, under a
 * "N Results | X MB of data used" summary, or an empty view while there are none. A tap opens the
 * test's details; a swipe deletes it.
 */
class HistoryFragment : Fragment() {
    var listener: ListUpdateListener? = null
    /**
     * These stay null until onCreateView sets them, so every use goes through a safe call.
     */
    var summaryText: TextView? = null
    var resultsList: RecyclerView? = null
    var emptyView: View? = null
    val adapter = ResultsAdapter()

    /** A swiped row is deleted, as the history list's item touch helper reports it. */
    val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A holder that is no longer bound reports NO_POSITION and is ignored, so no other row
            // gets removed.
            val position = viewHolder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) deleteResult(position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        summaryText = view.findViewById(R.id.history_summary)
        emptyView = view.findViewById(R.id.history_empty)
        resultsList = view.findViewById<RecyclerView>(R.id.history_list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
            ItemTouchHelper(swipeCallback).attachToRecyclerView(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as? CoverageMapHost)?.onFragmentAttached(this)
        // The host is told first, if it is a CoverageMapHost; the list then loads with the view
        // already in place to receive the post.
        reloadHistory()
    }

    /** Reads every stored test off the main thread, then shows them. */
    fun reloadHistory() {
        val context = context?.applicationContext ?: return
        Thread {
            // A start time of 0 takes every stored test; entries that are not SpeedTestResult are
            // dropped before wrapping.
            val results = SpeedTestDatabase.getInstance(context).speedTestDao().getSpeedTestsSince(0L)
                .filterIsInstance<SpeedTestResult>()
                .map { ResultDetails(it, true) }
            // The post runs showResults on the UI thread; if the view is gone, resultsList is null
            // and nothing is shown.
            resultsList?.post { showResults(results) }
        }.start()
    }

    fun showResults(results: List<ResultDetails>) {
        // The posted call can arrive after the fragment is detached, when getString would throw.
        if (!isAdded) return
        adapter.items.clear()
        adapter.items.addAll(results)
        adapter.notifyDataSetChanged()
        // Integer division by 1000 twice, as whole megabytes.
        val megabytes = results.sumOf { it.result.downloadSize + it.result.uploadSize } / 1000L / 1000L
        // Sizes summing to 30,600,000 give 30,600 after the first division and 30 after the
        // second; the count and that figure fill the summary format.
        summaryText?.text = String.format(Locale.US, getString(R.string.history_summary), results.size, megabytes)
        // With no results only the empty view shows; otherwise the list and summary show and the
        // empty view hides.
        val empty = results.isEmpty()
        resultsList?.visibility = if (empty) View.GONE else View.VISIBLE
        summaryText?.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        listener?.onListUpdated(3, results.toMutableList())
    }

    /**
     * Takes the row off the list, has the map statistics reload, deletes the stored test in one
     * transaction and reloads the history.
     */
    fun deleteResult(position: Int) {
        val record = adapter.items.removeAt(position).result
        adapter.notifyItemRemoved(position)
        // The map reload and the stored delete below run only when the listener is the
        // MainActivity.
        val activity = listener as? MainActivity ?: return
        activity.mapFragment?.viewModel?.let { viewModel ->
            viewModel.loadStats()
            viewModel.loadResultsForFilter()
        }
        val dao = SpeedTestDatabase.getInstance(requireContext()).speedTestDao()
        // The span is a child of the current Sentry span, if there is one; with none, span is null
        // and every span call is skipped.
        val span = Sentry.getSpan()?.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao")
        val database = dao.database
        database.assertNotMainThread()
        database.beginTransaction()
        try {
            // The shared statement is released in finally, so it goes back to the dao even when
            // the update throws.
            val statement = dao.sharedStatement.acquire()
            try {
                statement.bindLong(1, record.id)
                statement.executeUpdateDelete()
            } finally {
                dao.sharedStatement.release(statement)
            }
            // Marked successful only after the update, so endTransaction commits; if the update
            // throws, it rolls back and the span gets no OK status.
            database.setTransactionSuccessful()
            span?.setStatus(SpanStatus.OK)
        } finally {
            database.endTransaction()
            span?.finish()
        }
        reloadHistory()
    }

    /** One line per stored test: its name (or time), download, upload and ping; a tap opens its details. */
    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        val items = ArrayList<ResultDetails>()

        inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val details = items[position]
            val result = details.result
            val context = holder.text.context
            // A null or empty name falls back to the test time as yyyy-MM-dd HH:mm; speeds are
            // divided by 1000.0, so 25,400 shows as 25.4.
            holder.text.text = context.getString(
                R.string.history_item,
                result.name?.takeIf { it.isNotEmpty() } ?: DateFormat.format("yyyy-MM-dd HH:mm", result.time),
                result.downloadSpeed / 1000.0,
                result.uploadSpeed / 1000.0,
                result.latency
            )
            // A new ClickHandler is set on each bind, so a recycled holder opens the details of
            // the item it now shows.
            holder.text.setOnClickListener(ClickHandler(3, this@HistoryFragment, details))
        }
    }
}
