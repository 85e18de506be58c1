package speedtest

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.CoverageMapHost
import callbacks.ListUpdateListener
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import java.util.Locale

/**
 * The main screen's history page: the stored speed tests, newest first, under a
 * "N Results | X MB of data used" summary, or an empty view while there are none.
 */
class HistoryFragment : Fragment() {
    var listener: ListUpdateListener? = null
    var summaryText: TextView? = null
    var resultsList: RecyclerView? = null
    var emptyView: View? = null
    val adapter = ResultsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        summaryText = view.findViewById(R.id.history_summary)
        emptyView = view.findViewById(R.id.history_empty)
        resultsList = view.findViewById<RecyclerView>(R.id.history_list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as? CoverageMapHost)?.onFragmentAttached(this)
        reloadHistory()
    }

    /** Reads every stored test off the main thread, then shows them. */
    fun reloadHistory() {
        val context = context?.applicationContext ?: return
        Thread {
            val results = SpeedTestDatabase.getInstance(context).speedTestDao().getSpeedTestsSince(0L)
                .filterIsInstance<SpeedTestResult>()
            resultsList?.post { showResults(results) }
        }.start()
    }

    fun showResults(results: List<SpeedTestResult>) {
        if (!isAdded) return
        adapter.items = results
        adapter.notifyDataSetChanged()
        // Integer division by 1000 twice, as whole megabytes.
        val megabytes = results.sumOf { it.downloadSize + it.uploadSize } / 1000L / 1000L
        summaryText?.text = String.format(Locale.US, getString(R.string.history_summary), results.size, megabytes)
        val empty = results.isEmpty()
        resultsList?.visibility = if (empty) View.GONE else View.VISIBLE
        summaryText?.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        listener?.onListUpdated(3, results.toMutableList())
    }

    /** One line per stored test: its time, download, upload and ping. */
    class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        var items: List<SpeedTestResult> = emptyList()

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val result = items[position]
            val context = holder.text.context
            holder.text.text = context.getString(
                R.string.history_item,
                DateFormat.format("yyyy-MM-dd HH:mm", result.time),
                result.downloadSpeed / 1000.0,
                result.uploadSpeed / 1000.0,
                result.latency
            )
        }
    }
}
