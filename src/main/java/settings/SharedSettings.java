/*
 * Holds one static FactoryRegistry, created once during class initialization through
 * ConsentBroadcaster.createRegistry.
 */
package settings;

import app.executor.ConsentBroadcaster;
import app.di.modules.KoinModuleLoader;
import app.registry.FactoryRegistry;

public abstract class SharedSettings {
  public static final FactoryRegistry settings = ConsentBroadcaster.createRegistry(new KoinModuleLoader(5));
}
