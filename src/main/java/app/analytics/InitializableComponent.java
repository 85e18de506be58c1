package app.analytics;

public abstract class InitializableComponent extends ServiceComponent {

    public boolean initialized;

    public InitializableComponent(AnalyticsService service) {
        super(service);
        // Counts every component created, so the service can compare it with
        // initializedComponents.
        this.service.createdComponents++;
    }

    /**
     * Throws {@link IllegalStateException} if {@link #initialize()} has not yet been called.
     */
    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * To be called when an object is ready to be fully initialized.
     *
     * <p>
     * After the call to {@link #onInitialize()}, the child class is marked as initialized and cannot be initialized
     * again.
     *
     * @see #checkInitialized()
     */
    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The flag is set only after onInitialize returns, so a throwing onInitialize leaves the
        // component uninitialized and it can be tried again.
        onInitialize();
        service.initializedComponents++;
        initialized = true;
    }

    /**
     * To be implemented by child class to do its initialization; called once from {@link #initialize()}.
     */
    public abstract boolean onInitialize();
}
