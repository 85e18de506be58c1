package app.networks

import android.app.Application

/** In-memory city cache: the loaded cities and the application whose resources hold the list. */
interface CacheContract {
    val application: Application
    val items: ArrayList<Any>
}
