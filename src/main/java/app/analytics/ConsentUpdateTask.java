/*
 * Runs one of four record or consent updates on the analytics service held by a ServiceHolder,
 * chosen by the mode given at construction. Every mode calls ensureReady first. Modes 0 and 2 hand
 * the record to applyRecord or refreshRecord, and mode 1 loads app info. Any other mode saves the
 * record's consent state and refreshes the record when that state changed. When the DMA consent
 * flag is on and the parsed DMA settings differ from the default, it also caches and persists
 * those settings.
 */
package app.analytics;

import android.content.ContentValues;

import com.google.android.gms.internal.measurement.x3_2;

import checks.Assertions;

public final class ConsentUpdateTask implements Runnable {

    public final int mode;

    public final RemoteConfigRecord request;

    public final ServiceHolder service;

    public ConsentUpdateTask(ServiceHolder holder, RemoteConfigRecord record, int mode) {
        this.mode = mode;
        this.request = record;
        this.service = holder;
    }

    @Override
    public final void run() {
        // Values other than 0, 1 and 2 all take the consent path in the default branch.
        switch (mode) {
            case 0: {
                AnalyticsService service = this.service.service;
                service.ensureReady();
                service.applyRecord(request);
                return;
            }
            case 1: {
                AnalyticsService service2 = this.service.service;
                service2.ensureReady();
                service2.getConfig().checkOnWorkerThread();
                service2.verifyInitialized();
                RemoteConfigRecord request = this.request;
                Assertions.checkNotEmpty(request.appId);
                service2.loadAppInfo(request);
                return;
            }
            case 2: {
                AnalyticsService service4 = this.service.service;
                service4.ensureReady();
                service4.refreshRecord(request);
                return;
            }
            default: {
                AnalyticsService service6 = this.service.service;
                service6.ensureReady();
                service6.getConfig().checkOnWorkerThread();
                service6.verifyInitialized();
                RemoteConfigRecord request2 = this.request;
                Assertions.checkNotEmpty(request2.appId);
                x3_2.a();
                FeatureConfig featureConfig = service6.getFeatureConfig();
                FeatureFlag flag = FlagDefaults.DMA_CONSENT;
                // With the DMA flag off, the record's consent source is replaced by 100 before the
                // state is built; with it on, the record's own source is used.
                ConsentState consent = ConsentState
                        .create(featureConfig.isEnabled((String) null, flag) ? request2.consentSource : 100, request2.consentSettings);
                String appId = request2.appId;
                // The previous state is read before saving so the comparison below sees old
                // against new.
                ConsentState previous = service6.getConsentState(appId);
                service6.getLogger().verbose.logValues(appId, consent, "Setting consent, package, consent");
                service6.saveConsentState(appId, consent);
                // The new state's own key set is passed as the types to compare; a reported
                // difference triggers a record refresh.
                if (consent.differsFrom(previous, (ConsentType[]) consent.states
                        .keySet().toArray(new ConsentType[0]))) {
                    service6.refreshRecord(request2);
                }
                x3_2.a();
                if (!service6.getFeatureConfig().isEnabled((String) null, flag)) {
                    return;
                }
                DmaConsent dmaConsent = DmaConsent.parse(request2.dmaSettings);
                // Settings that parse to the default DMA value are neither cached nor stored.
                if (DmaConsent.DEFAULT.equals(dmaConsent)) {
                    return;
                }
                service6.getLogger().verbose.logValues(appId, dmaConsent, "Setting DMA consent. package, consent");
                service6.getConfig().checkOnWorkerThread();
                service6.verifyInitialized();
                x3_2.a();
                // The in-memory map is updated before the database's own flag check, so it holds
                // the value even when the write below is skipped.
                service6.dmaConsents.put(appId, dmaConsent);
                AnalyticsDatabase database = service6.database;
                AnalyticsService.checkComponent(database);
                x3_2.a();
                // The flag is read again through the database's context config, and this check
                // gates only the persistent write.
                if (!((ServiceContext) database.context).config.isEnabled((String) null, flag)) {
                    return;
                }
                Assertions.checkNotNull(dmaConsent);
                database.checkOnWorkerThread();
                database.checkInitialized();
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("dma_consent_settings", dmaConsent.serialized);
                database.saveConsentSettings(contentValues);
                return;
            }
        }
    }
}
