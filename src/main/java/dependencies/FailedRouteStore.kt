package dependencies

import playerlib.PlayerLibrary

/** Tells which player libraries the app carries (the dependency check of diagnostics.FailedRouteStore). */
class FailedRouteStore {
    fun isAvailable(library: PlayerLibrary): Boolean = isClassAvailable(library.className)

    companion object {
        @JvmStatic
        fun isClassAvailable(className: String): Boolean {
            // NoClassDefFoundError is caught too, so a class that exists but cannot load counts as
            // unavailable. Other errors propagate.
            return try {
                // Class.forName also initializes the class when it is found.
                Class.forName(className)
                true
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: NoClassDefFoundError) {
                false
            }
        }
    }
}
