package app.networks

import android.app.Application

/**
 * The city cache that CacheContract names: the application's resources hold the list.
 */
class ApplicationCache(override val application: Application) :
    CacheContract {
    /**
     * The 21248 is only the starting capacity; the list is empty at first.
     */
    override val items = ArrayList<Any>(21248)
}
