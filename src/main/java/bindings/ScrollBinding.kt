package bindings

import android.util.Log
import app.remoteconfig.FetchCallback
import binding.CardBinding

/**
 * Kind 1: hands the end of the welcome screen's remote config fetch to its presenter. A failed
 * fetch is only logged here; onFetchSucceeded follows it in any case.
 */
class ScrollBinding(private val target: Any, private val kind: Int) : FetchCallback {

    override fun onFetchFailed() {
        Log.w("RemoteConfig", "Remote config fetch failed, defaults stay in force")
    }

    override fun onFetchSucceeded() {
        // Only kind 1 does anything, and its target must be the welcome screen's CardBinding.
        when (kind) {
            1 -> (target as CardBinding).onRemoteConfigLoaded()
        }
    }
}
