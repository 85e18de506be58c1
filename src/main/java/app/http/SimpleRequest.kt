/*
 * Koin instance factory that never caches: every get builds a fresh value, isCreated always
 * reports false, and drop and dropAll have nothing to clear.
 */
package app.http

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

class SimpleRequest<OuterT>(factoryMapping: BeanDefinition<OuterT>) : InstanceFactory<OuterT>(factoryMapping) {

    /**
     * No caching here: every get builds a new value through create.
     */
    override fun get(context: InstanceContext): OuterT = super.create(context)

    override fun isCreated(context: InstanceContext?): Boolean = false

    override fun drop(scope: Scope?) {}

    override fun dropAll() {}
}
