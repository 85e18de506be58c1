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
            val v = owner.v
            if (v != null) {
                // Index 0 calls a with the observer and any other index calls b; nothing happens
                // when the owner or its v is null.
                when (index) {
                    0 -> v.a(observer)
                    else -> v.b(observer)
                }
            }
        }
    }
}
