/*
 * Inflates the operator and network-generation dialog with no parent and looks up each of its
 * child views once. It keeps them as typed fields, so callers reach them without further lookups.
 * The root LinearLayout is what the dialog shows.
 */
package bindings

import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.viewbinding.ViewBinding
import databinding.CoverageMapBinding.Companion.need
import meteor.test.and.grade.internet.connection.speed.R

/** View binding of R.layout.coverage_map_settings, the operator and network-generation dialog. */
class CoverageMapSettingsBinding private constructor(
    private val rootView: LinearLayout,
    val networkRadioGroup: RadioGroup,
    val checkBox2g3g: CheckBox,
    val checkBox4g: CheckBox,
    val checkBox5g: CheckBox,
    val reset: Button,
    val filterButton: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CoverageMapSettingsBinding {
            // With no parent and attachToRoot false, the root's layout parameters are left for the
            // dialog that later adds it.
            val root = inflater.inflate(R.layout.coverage_map_settings, null, false)
            return CoverageMapSettingsBinding(
                root as LinearLayout, root.need(R.id.network_radio_group), root.need(R.id.check_box_2g3g),
                root.need(R.id.check_box_4g), root.need(R.id.check_box_5g), root.need(R.id.reset),
                root.need(R.id.filter_button),
            )
        }
    }
}
