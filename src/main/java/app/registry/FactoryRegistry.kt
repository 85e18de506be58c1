package app.registry

import app.http.SingletonRequest
import org.koin.core.definition.indexKey
import org.koin.core.instance.InstanceFactory
import java.util.UUID

/**
 * Equality and hashing use only the random instanceId, so two registries are equal only when one
 * is the same instance; the collections they hold play no part.
 */
class FactoryRegistry(val enabled: Boolean) {
    val instanceId = UUID.randomUUID().toString()

    /**
     * Registered [SingletonRequest] instances.
     */
    val componentFactories = HashSet<SingletonRequest<*>>()

    /**
     * Registered [InstanceFactory] instances, indexed by mapping key.
     */
    val factoriesByMapping = HashMap<String, InstanceFactory<*>>()

    val registeredKeys = HashSet<Any>()

    val entries = ArrayList<Any>()

    /**
     * Registers a [InstanceFactory] under the mapping key built from its definition.
     *
     * @param instanceFactory The mapped factory to register.
     */
    fun registerMappedFactory(instanceFactory: InstanceFactory<*>) {
        val instance = indexKey(
            instanceFactory.beanDefinition.primaryType,
            instanceFactory.beanDefinition.qualifier,
            instanceFactory.beanDefinition.scopeQualifier
        )
        // A later factory whose definition yields the same mapping key replaces the earlier one;
        // nothing is kept or reported for the displaced entry.
        factoriesByMapping[instance] = instanceFactory
    }

    /**
     * Registers a [SingletonRequest].
     *
     * @param instanceFactory The factory to register.
     */
    fun registerFactory(instanceFactory: SingletonRequest<*>) {
        // Kept in a HashSet, so adding a factory already present is a no-op.
        componentFactories.add(instanceFactory)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FactoryRegistry
        if (instanceId != other.instanceId) return false
        return true
    }

    override fun hashCode(): Int {
        return instanceId.hashCode()
    }
}
