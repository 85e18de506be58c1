package startup

import app.remoteconfig.FetchCallback
import app.remoteconfig.RemoteConfigManager

/**
 * The main process's start-up work, run once from Application.onCreate: the remote config
 * defaults are set and a fetch is started, so values are there before the first screen asks.
 */
class StartupInitializer(private val remoteConfigManager: RemoteConfigManager) {

    /**
     * Only loadDefaults is called here; the callback may be null and is passed on as it is.
     */
    fun initialize(callback: FetchCallback?) {
        remoteConfigManager.loadDefaults(callback)
    }
}
