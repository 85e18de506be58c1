package events

/** A named listener told of a task's progress towards an address, and reset between runs. */
interface EventListener {
    /**
     * Nullable, so callers must handle a listener without a name.
     */
    fun getName(): String?
    fun reset()
    fun onProgress(taskId: Long, address: String)
}
