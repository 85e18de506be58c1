/*
 * Binds the location card from its root view; the root is cast to CardView, so any other view type
 * throws ClassCastException.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/** The map-and-stats card asking to turn location on. */
class LocationCardBinding(val root: CardView, val text: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LocationCardBinding(view as CardView, view.findViewById(R.id.location_card_text))
    }
}
