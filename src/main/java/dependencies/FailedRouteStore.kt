package dependencies

import playerlib.PlayerLibrary

/** Tells which player libraries the app carries. */
class FailedRouteStore {
    fun isAvailable(library: PlayerLibrary): Boolean = try {
        Class.forName(library.className, false, javaClass.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }
}
