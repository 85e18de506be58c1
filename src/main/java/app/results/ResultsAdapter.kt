/*
 * Turns the items list into cards inflated from itemLayout. Only AppPerformance items are filled
 * in: a drawable looked up from the icon path, the name and, once hasResult is set, a rating text
 * from AppPerformance.classify against result. Every card, whatever its item, gets a
 * PerformanceClickListener holding this adapter, its holder and its position. The fields are set
 * from outside, and a change to items or hidden shows only after a notify call such as
 * notifyDataSetChanged.
 */
package app.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.MonsterDialogAction
import app.ui.handlers.PerformanceClickListener
import app.performance.AppPerformance
import app.performance.SpeedRating
import meteor.test.and.grade.internet.connection.speed.R
import model.SpeedTestResult

/**
 * The speed test screen's results list: the chosen apps, one itemWidth-wide card each, rated
 * against the test just saved (result) once there is one. Hidden, it shows none.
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

    /**
     * Hidden overrides the items, so the count is zero even when the list is full.
     */
    override fun getItemCount(): Int = if (hidden) 0 else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(context ?: parent.context).inflate(itemLayout, parent, false)
        // Only a positive width replaces the layout's own width; zero keeps what the layout file
        // sets.
        if (itemWidth > 0) view.layoutParams.width = itemWidth
        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val item = items[position]
        if (item is AppPerformance) {
            val res = holder.itemView.resources
            // The drawable name is icon_ followed by the icon path with its .png suffix removed,
            // so "chat.png" gives icon_chat.
            val icon = res.getIdentifier("icon_" + item.iconPath?.replace(".png", ""), "drawable", holder.itemView.context.packageName)
            // getIdentifier gives 0 when no such drawable exists, and then no image is set.
            if (icon != 0) holder.icon.setImageResource(icon)
            holder.name.text = item.name
            // With no saved result no rating is made, and the null branch below leaves the values
            // line empty.
            val rating = if (hasResult) AppPerformance.classify(item.requirements, result) else null
            // The rating's text, as the app performance screen's badges show it.
            holder.values.text = when (rating) {
                null -> ""
                SpeedRating.ROCKET -> res.getString(R.string.performance_rocket)
                SpeedRating.AWESOME -> res.getString(R.string.performance_awesome)
                SpeedRating.VERY_GOOD -> res.getString(R.string.performance_very_good)
                SpeedRating.OK -> res.getString(R.string.performance_ok)
                SpeedRating.POOR -> res.getString(R.string.performance_poor)
            }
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
