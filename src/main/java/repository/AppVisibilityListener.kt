package repository

/** Told each time the app is shown or hidden. */
interface AppVisibilityListener {
    /**
     * Carries no state; read AppVisibilityRepository for the current visibility.
     */
    fun onAppVisibilityChanged()
}
