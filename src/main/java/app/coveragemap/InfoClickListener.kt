/*
 * A click opens a dialog on the clicked view's context with the coverage filter info text; its OK
 * button, given no listener, only dismisses it.
 */
package app.coveragemap

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import meteor.test.and.grade.internet.connection.speed.R

/** Explains the coverage filter in a small dialog. */
class InfoClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        MaterialAlertDialogBuilder(view.context)
            .setMessage(R.string.coveragemap_filter_info)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
