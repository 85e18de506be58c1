package app.http

import definition.FactoryMapping

class SimpleRequest<OuterT>(factoryMapping: FactoryMapping) : MappedFactory<OuterT>(factoryMapping) {

    /**
     * No caching here: every resolve builds a new value through getOrCreate.
     */
    override fun resolve(context: HttpClient): OuterT = super.getOrCreate(context)
}
