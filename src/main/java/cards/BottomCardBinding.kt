package cards

import android.view.View
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Four views of a map-and-stats card. For the permission card ([bind]): [first] its text,
 * [second] the card itself, [fourth] its button.
 */
class BottomCardBinding {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null

    companion object {
        @JvmStatic
        fun bind(view: View): BottomCardBinding = BottomCardBinding().also {
            it.first = view.findViewById(R.id.permission_card_text)
            it.second = view
            // findViewById gives null when the view lacks the id, so first and fourth may be null.
            it.fourth = view.findViewById(R.id.permission_card_button)
        }
    }
}
