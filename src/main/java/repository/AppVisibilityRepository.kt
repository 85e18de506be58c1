package repository

/**
 * Whether the app is visible now, whether it has been visible or hidden since the SDK started,
 * and who is told when that changes.
 */
class AppVisibilityRepository {
    @Volatile
    var isAppVisible = false

    @Volatile
    var hasBeenVisible = false

    @Volatile
    var hasBeenHidden = false

    /**
     * A plain ArrayList, so concurrent adds and iteration need outside synchronization.
     */
    val listeners = ArrayList<AppVisibilityListener>()
}
