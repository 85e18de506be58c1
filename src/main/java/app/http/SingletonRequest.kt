/*
 * Koin instance factory that builds its value once and then keeps returning it. get creates the
 * value under a lock on the first call, isCreated reports whether a value is held, and drop clears
 * it so the next get builds a new one.
 */
package app.http

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

class SingletonRequest<OuterT>(factoryMapping: BeanDefinition<OuterT>) : InstanceFactory<OuterT>(factoryMapping) {

    private var instance: OuterT? = null

    override fun create(context: InstanceContext): OuterT =
        if (instance == null) {
            super.create(context)
        } else {
            // This branch runs only when a value is already held, so create hands back the cached
            // instance.
            checkNotNull(instance) { "Single instance created couldn't return value" }
        }

    override fun get(context: InstanceContext): OuterT {
        synchronized(this) {
            if (instance == null) {
                instance = create(context)
            }
        }
        // Read outside the lock; get only ever sets instance from null to non-null.
        return checkNotNull(instance) { "Single instance created couldn't return value" }
    }

    override fun isCreated(context: InstanceContext?): Boolean = instance != null

    override fun drop(scope: Scope?) {
        instance = null
    }

    override fun dropAll() = drop()
}
