package app.result

/**
 * The record of a manually run task's results: its last message and code, and the callbacks that
 * wait for it.
 */
class TaskRecord {
    var resultMessage = ""
    var resultCode = 0L
    val callbacks = ArrayList<TaskCallback>()

    fun add(callback: TaskCallback) {
        // Locks the list itself, so readers iterating it need the same lock.
        synchronized(callbacks) { callbacks.add(callback) }
    }
}
