package base

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel

/**
 * View model of one MVI screen: states for the fragment to render and one-off actions for it to
 * carry out, each delivered once and in order from any thread.
 */
abstract class BaseViewModel<S, A> : ViewModel() {
    /**
     * The buffers are unlimited, so trySend never suspends or fails for lack of room. It fails
     * only once a channel is closed.
     */
    val states = Channel<S>(Channel.UNLIMITED)
    val actions = Channel<A>(Channel.UNLIMITED)

    fun postState(state: S) {
        states.trySend(state)
    }

    /**
     * An action sent while nothing collects waits in the buffer and goes to one receiver only.
     */
    fun postAction(action: A) {
        actions.trySend(action)
    }

    /** Called when the fragment's view is created. */
    open fun initialize(context: Context) {}

    /** Called when the fragment's view is destroyed. */
    open fun stopTracking() {}
}
