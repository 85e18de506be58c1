package app.networks

import android.app.Application

/**
 * CacheContract is implemented with no members added here.
 */
class ApplicationCache(val application: Application) :
    CacheContract {
    /**
     * The 21248 is only the starting capacity; the list is empty at first.
     */
    val items = ArrayList<Any>(21248)
}
