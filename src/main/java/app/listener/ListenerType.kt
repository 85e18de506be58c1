package app.listener

/** The kinds of command-result listeners a client can register. */
enum class ListenerType {
    /**
     * The key in CommandListeners, so each value holds at most one listener.
     */
    GET_TASKS
}
