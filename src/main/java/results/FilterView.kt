package results

import android.widget.TextView
import preferences.SpeedFilter

/** One filter button of the map screen and the filter it selects. */
class FilterView(val view: TextView, val speedFilter: SpeedFilter)
