package app.jobs.scheduling

import androidx.lifecycle.ProcessLifecycleOwner
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LifecycleObserverAction(
    val svc: ProcessLifecycleOwner?,
    val observer: ApplicationLifecycleListener,
    val index: Int,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        val owner = svc
        if (owner != null) {
            val v = owner.lifecycle
            if (v != null) {
                // Index 0 adds the observer and any other index removes it; nothing happens
                // when the owner is null.
                when (index) {
                    0 -> v.addObserver(observer)
                    else -> v.removeObserver(observer)
                }
            }
        }
    }
}
