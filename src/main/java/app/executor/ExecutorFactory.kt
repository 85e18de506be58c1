/*
 * Adapts Firebase's qualified concurrency executors into Kotlin coroutine dispatchers for the
 * Firebase component system. Each factory fixes one variant. When the container calls create, the
 * factory looks up the Executor registered under the matching Firebase concurrency qualifier and
 * wraps it with asCoroutineDispatcher. Each call therefore returns a new dispatcher object, while
 * the work still runs on the container's shared executor. The companion holds one ready instance
 * per variant for registration.
 */
package app.executor

import com.google.firebase.components.ComponentContainer as SystemStatus
import kotlinx.coroutines.asCoroutineDispatcher
import com.google.firebase.annotations.concurrent.Background as BackgroundQualifier
import com.google.firebase.annotations.concurrent.UiThread as GeneralQualifier
import com.google.firebase.annotations.concurrent.Blocking as IoQualifier
import com.google.firebase.annotations.concurrent.Lightweight as LightweightQualifier
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import java.util.concurrent.Executor

// The variant picks which qualified executor is wrapped.
class ExecutorFactory(val variant: Int) : ComponentFactory<Any> {
    companion object {
        val generalExecutor = ExecutorFactory(0)
        val ioExecutor = ExecutorFactory(1)
        val lightweightExecutor = ExecutorFactory(2)
        val backgroundExecutor = ExecutorFactory(3)
        val blockingExecutor = ExecutorFactory(4)
    }

    override fun create(container: SystemStatus): Any {
        // Variant 1 maps to the Blocking qualifier, 2 to Lightweight and 3 to Background; any
        // other value, such as 0, falls to the else branch and gets the UiThread-qualified
        // executor.
        return when (variant) {
            1 -> {
                val executor =
                    container.get(Qualified(IoQualifier::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
            2 -> {
                val executor =
                    container.get(Qualified(LightweightQualifier::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
            3 -> {
                val executor =
                    container.get(Qualified(BackgroundQualifier::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
            else -> {
                val executor =
                    container.get(Qualified(GeneralQualifier::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
        }
    }
}
