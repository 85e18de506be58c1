package app.map

import app.mapstats.UiState

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Click listener for the map fragment: action 0 reloads the data, any other action opens
 * the system settings page of the app.
 */
internal class ActionClickListener(private val fragment: MapStatsFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val viewModel = fragment.viewModel
                // The markers are reloaded before the state is re-posted, then the header stats are
                // loaded again.
                viewModel.loadResultsForFilter()
                viewModel.postState(UiState(viewModel.uiState))
                viewModel.loadStats()
            }
            else -> {
                // Cast fails with an exception if the fragment is detached, since activity is then
                // null.
                val context = fragment.activity as Activity
                val intent = Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                )
                // The context is an Activity, but the settings screen is started in a new task so
                // it stays separate from the app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
