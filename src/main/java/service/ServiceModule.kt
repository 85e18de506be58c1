package service

import com.squareup.moshi.Moshi
import app.consent.ConsentManager
import app.di.ServiceDefinitions
import app.remoteconfig.RemoteConfigManager
import mapper.FirebaseConfigMapper
import org.koin.dsl.module

/**
 * App services: consent, JSON (Moshi), remote config. Each definition is built by the app's
 * service definition lambda of the same kind.
 */
val serviceModule = module {
    // Each index has to match its cast type; a mismatch fails with ClassCastException on the first
    // lookup.
    single { ServiceDefinitions(0).invoke(this, it) as ConsentManager }
    single { ServiceDefinitions(1).invoke(this, it) as Moshi }
    single { ServiceDefinitions(2).invoke(this, it) as FirebaseConfigMapper }
    single { ServiceDefinitions(3).invoke(this, it) as RemoteConfigManager }
}
