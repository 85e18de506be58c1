/*
 * Forwards both outcomes of a remote config fetch to a target chosen by kind. For kind 1 the
 * target is cast to CardBinding and told the config has loaded, whether the fetch failed or
 * succeeded. Any other kind ignores both outcomes.
 */
package bindings

import android.util.Log
import app.remoteconfig.FetchCallback
import binding.CardBinding

/**
 * Kind 1: hands the end of the welcome screen's remote config fetch to its presenter, which goes
 * on with the defaults after a failed fetch.
 */
class ScrollBinding(private val target: Any, private val kind: Int) : FetchCallback {

    override fun onFetchFailed() {
        Log.w("RemoteConfig", "Remote config fetch failed, defaults stay in force")
        onFetchEnded()
    }

    override fun onFetchSucceeded() = onFetchEnded()

    private fun onFetchEnded() {
        when (kind) {
            1 -> (target as CardBinding).onRemoteConfigLoaded()
        }
    }
}
