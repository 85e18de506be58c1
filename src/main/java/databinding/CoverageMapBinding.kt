/*
 * Holds typed references to the coverage map layout's views, grouped into nested bindings for its
 * four cards. inflate creates the layout and hands it to bind, which looks up every view by id and
 * fails with NullPointerException naming a missing id, so a finished binding holds no null view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/** View binding of R.layout.fragment_coverage_map. */
class CoverageMapBinding private constructor(
    private val rootView: FrameLayout,
    val mapCard: MapCardBinding,
    val overlayView: SearchCardView,
    val locationSearchButton: FloatingActionButton,
    val locateMeButton: FloatingActionButton,
    val filterCard: FilterCardBinding,
    val noPermissionCard: NoPermissionCardBinding,
    val locationPermissionMapImage: ImageView,
    val locationPermissionCard: LocationPermissionCardBinding,
) : ViewBinding {

    /**
     * The root is the FrameLayout that bind casts the layout's root view to.
     */
    override fun getRoot(): FrameLayout = rootView

    class MapCardBinding(private val rootView: CardView, val filterTitle: TextView, val filterSubtitle: TextView,
                         val mapCardButton: MaterialButton) : ViewBinding {
        override fun getRoot(): CardView = rootView
    }

    class FilterCardBinding(private val rootView: CardView, val cardBody: TextView) : ViewBinding {
        override fun getRoot(): CardView = rootView
    }

    /**
     * noPermissionLayoutContainer is the same CardView as rootView, because bind passes its one
     * lookup to both parameters.
     */
    class NoPermissionCardBinding(private val rootView: CardView, val noPermissionLayoutContainer: CardView,
                                  val noPermissionTitle: TextView, val noPermissionButton: Button) : ViewBinding {
        override fun getRoot(): CardView = rootView
    }

    class LocationPermissionCardBinding(private val rootView: CardView, val locationPermissionText: TextView,
                                        val locationPermissionButton: Button) : ViewBinding {
        override fun getRoot(): CardView = rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CoverageMapBinding {
            // The parent is passed only for layout params and attachToParent is false, so the view
            // is added below by hand, and only when asked.
            val root = inflater.inflate(R.layout.fragment_coverage_map, parent, false)
            // When attachToParent is true, parent must be non-null, or !! throws
            // NullPointerException.
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): CoverageMapBinding {
            // Looked up once because the no-permission binding uses this view both as its root and
            // as its container.
            val noPermission: CardView = root.need(R.id.no_permission_layout_container)
            // Arguments are resolved left to right, so with several ids missing, the error names
            // the first one in this order.
            return CoverageMapBinding(
                root as FrameLayout,
                MapCardBinding(root.need(R.id.map_card), root.need(R.id.filter_title), root.need(R.id.filter_subtitle),
                    root.need(R.id.map_card_button)),
                root.need(R.id.overlay_view),
                root.need(R.id.location_search_button),
                root.need(R.id.locate_me_button),
                FilterCardBinding(root.need(R.id.filter_card), root.need(R.id.card_body)),
                NoPermissionCardBinding(noPermission, noPermission, root.need(R.id.no_permission_title),
                    root.need(R.id.no_permission_button)),
                root.need(R.id.location_permission_map_image),
                LocationPermissionCardBinding(root.need(R.id.location_permission_card),
                    root.need(R.id.location_permission_text), root.need(R.id.location_permission_button)),
            )
        }

        /** The child view with [id], or the generated bindings' error naming the missing id. */
        internal fun <T : View> View.need(id: Int): T = ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
