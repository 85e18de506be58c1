package playerlib

/** A player library or module, found by one of its classes. */
interface PlayerLibrary {
    /**
     * Enum implementers fill this with their constant's name.
     */
    val name: String
    val className: String
}
