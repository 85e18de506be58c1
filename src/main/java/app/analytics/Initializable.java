/*
 * Gives components a one-time initialization step and counts created and initialized components on
 * the shared ServiceContext.
 */
package app.analytics;

import base.CommandBase;

/**
 * Base for components that must be initialized exactly once before use.
 */
public abstract class Initializable extends CommandBase {
    public boolean initialized;

    public Initializable(ServiceContext serviceContext) {
        super(serviceContext);
        ((ServiceContext) service).createdComponentCount++;
    }

    public final void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        
        // A false return from onInitialize marks success; a true return leaves the component
        // uninitialized and the counter unchanged, so initialize can be called again.
        if (!onInitialize()) {
            ServiceContext serviceContext = (ServiceContext) service;
            serviceContext.initializedComponentCount.incrementAndGet();
            initialized = true;
        }
    }

    public abstract boolean onInitialize();
}
