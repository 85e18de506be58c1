package app.remoteconfig

/**
 * Told when a remote config fetch has finished.
 */
interface FetchCallback {
    /**
     * Takes no cause, so the failure's reason is not passed on.
     */
    fun onFetchFailed()

    fun onFetchSucceeded()
}
