/*
 * Base for components bound to one AnalyticsService; it passes the service's context to the
 * superclass and gives subclasses accessors for the metadata store, database and app store, each
 * run through checkComponent before return.
 */
package app.analytics;

import base.CommandBase;

public abstract class ServiceComponent extends CommandBase {

    public final AnalyticsService service;

    public ServiceComponent(AnalyticsService service) {
        super(service.context);
        this.service = service;
    }

    public final MetadataStore getMetadataStore() {
        MetadataStore metadataStore = service.metadataStore;
        AnalyticsService.checkComponent(metadataStore);
        return metadataStore;
    }

    public final AnalyticsDatabase getDatabase() {
        AnalyticsDatabase database = service.database;
        AnalyticsService.checkComponent(database);
        return database;
    }

    public final AppStore getAppStore() {
        AppStore appStore = service.appStore;
        AnalyticsService.checkComponent(appStore);
        return appStore;
    }
}
