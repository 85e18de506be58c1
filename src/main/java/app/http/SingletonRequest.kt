package app.http

import definition.FactoryMapping

class SingletonRequest<OuterT>(factoryMapping: FactoryMapping) : MappedFactory<OuterT>(factoryMapping) {

    private var instance: OuterT? = null

    /**
     * When instance is null this always builds a new value rather than returning a stored one.
     */
    override fun getOrCreate(context: HttpClient): OuterT =
        if (instance == null) {
            super.getOrCreate(context)
        } else {
            checkNotNull(instance) { "Single instance created couldn't return value" }
        }

    override fun resolve(context: HttpClient): OuterT {
        // The lock ensures concurrent first callers create and store only one instance.
        synchronized(this) {
            if (instance == null) {
                instance = getOrCreate(context)
            }
        }
        // Read outside the lock; instance is only ever set once, from null to non-null.
        return checkNotNull(instance) { "Single instance created couldn't return value" }
    }
}
