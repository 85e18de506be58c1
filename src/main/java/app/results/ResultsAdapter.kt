package app.results

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.MonsterDialogAction
import app.ui.handlers.PerformanceClickListener
import meteor.test.and.grade.internet.connection.speed.R
import model.SpeedTestResult

/**
 * The speed test screen's results list: the stored tests, newest first, one itemWidth-wide card
 * each, with the test just saved in front until the stored list holds it. Hidden, it shows none.
 */
class ResultsAdapter : RecyclerView.Adapter<ResultViewHolder>() {
    var hidden = false
    var context: Context? = null
    var itemLayout = 0
    var itemWidth = 0
    @JvmField var onItemClick: MonsterDialogAction? = null
    @JvmField var onItemAction: MonsterDialogAction? = null
    @JvmField var items: List<*> = emptyList<Any>()
    var hasResult = false
    var result: SpeedTestResult? = null

    /** The rows shown: the saved result first while items lacks it, then items. */
    fun rows(): List<*> {
        val saved = result
        if (!hasResult || saved == null || items.any { it is SpeedTestResult && it.id == saved.id }) return items
        return listOf(saved) + items
    }

    override fun getItemCount(): Int = if (hidden) 0 else rows().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(context ?: parent.context).inflate(itemLayout, parent, false)
        if (itemWidth > 0) view.layoutParams.width = itemWidth
        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val item = rows()[position]
        if (item is SpeedTestResult) {
            holder.name.text = DateFormat.format("yyyy-MM-dd HH:mm", item.time)
            holder.values.text = holder.itemView.context.getString(
                R.string.history_item, "", item.downloadSpeed / 1000.0, item.uploadSpeed / 1000.0, item.latency
            ).trim()
        } else {
            holder.name.text = item?.toString() ?: ""
            holder.values.text = ""
        }
        holder.itemView.setOnClickListener(PerformanceClickListener(this, holder, position))
    }
}

/** One card of the results list: its icon, name line and values line. */
class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val icon: ImageView = view.findViewById(R.id.result_icon)
    @JvmField val name: TextView = view.findViewById(R.id.result_name)
    @JvmField val values: TextView = view.findViewById(R.id.result_values)
}
