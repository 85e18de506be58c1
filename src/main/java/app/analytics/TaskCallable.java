/*
 * Runs one of six background jobs selected by taskId, casting owner and payload to the types that
 * job expects. Task 0 builds a bundle of an app's consent statuses, task 1 loads database rows for
 * an app id, and task 2 returns the app instance id only when analytics storage is granted. Task 3
 * either deletes stored reports or releases the data collection gate and continues on the
 * background executor. Task 4 sets a controller flag to false, and the default delegates to
 * CrashTaskRunner.execute.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.x3_2;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import app.ui.compat.CrashReportController;
import app.ui.compat.CrashTaskRunner;
import async.Task;
import async.ValueSupplier;
import binding.ScrollBinding;
import checks.Assertions;
import network.NetworkGenerationMapper;
import settings.DataCollectionGate;
import storage.ReportFileFilter;
import storage.ReportStore;
import storage.SystemStatus;
import support.CrashContext;

public final class TaskCallable implements Callable {

    /**
     * Selects the branch in call; any value other than 0 to 4 reaches the default.
     */
    public final int taskId;

    public final Object owner;

    public final Object payload;

    public TaskCallable(int taskId, Object owner, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        switch (taskId) {
            case 0: {
                ServiceHolder holder = (ServiceHolder) owner;
                holder.service.ensureReady();
                RemoteConfigRecord record = (RemoteConfigRecord) payload;
                String appId = record.appId;
                AnalyticsService service = holder.service;
                service.getConfig().checkOnWorkerThread();
                service.verifyInitialized();
                x3_2.a();
                AppStore appStore = service.appStore;
                AnalyticsService.checkComponent(appStore);

                // The bundle stays null for an app the store does not find, so the returned
                // BundleData then wraps null rather than an empty bundle.
                Bundle bundle = null;
                if (appStore.findApp(appId) != null) {
                    bundle = new Bundle();
                    ConsentState consentState = service.getConsentState(appId);
                    Bundle bundle1 = new Bundle();
                    // Consent types with a null value are left out; the others map to "granted"
                    // when true and "denied" when false.
                    Iterator it = consentState.states.entrySet().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it.next();
                        Boolean granted = (Boolean) entry.getValue();
                        if (granted != null) {
                            String key = ((ConsentType) entry.getKey()).key;
                            String status = "granted";
                            if (!granted) {
                                status = "denied";
                            }
                            bundle1.putString(key, status);
                        }
                    }
                    bundle.putAll(bundle1);

                    // DMA consent is resolved from the stored and current consent, and its entries
                    // are added after the plain states, so putAll leaves the DMA value for any key
                    // present in both.
                    DmaConsent dmaConsent = service.resolveDmaConsent(appId, service.getStoredConsent(appId), consentState, new ScrollBinding());
                    Bundle bundle2 = new Bundle();
                    for (Map.Entry entry2 : (Set<Map.Entry>) dmaConsent.consentMap.entrySet()) {
                        Boolean granted2 = (Boolean) entry2.getValue();
                        if (granted2 != null) {
                            String key2 = ((ConsentType) entry2.getKey()).key;
                            Boolean grantedValue = Boolean.valueOf(granted2.booleanValue());
                            String status2 = "granted";
                            if (!grantedValue) {
                                status2 = "denied";
                            }
                            bundle2.putString(key2, status2);
                        }
                    }
                    // Region and display string are added only when present.
                    Boolean isDmaRegion = dmaConsent.isDmaRegion;
                    if (isDmaRegion != null) {
                        bundle2.putString("is_dma_region", isDmaRegion.toString());
                    }
                    String cpsDisplay = dmaConsent.cpsDisplay;
                    if (cpsDisplay != null) {
                        bundle2.putString("cps_display_str", cpsDisplay);
                    }
                    bundle.putAll(bundle2);

                    // Personalization is denied in this order of precedence: the metadata store
                    // disables it, else the _npa user property equals 1, else the app store does
                    // not allow it by default.
                    boolean denied;
                    MetadataStore metadataStore = service.metadataStore;
                    AnalyticsService.checkComponent(metadataStore);
                    if (metadataStore.isPersonalizationDisabled(appId)) {
                        denied = true;
                    } else {
                        AnalyticsDatabase database = service.database;
                        AnalyticsService.checkComponent(database);
                        UserProperty npa = database.loadUserProperty(appId, "_npa");
                        // Only a value equal to Long 1 marks it denied; a stored 0, for example,
                        // gives granted without consulting the app store default.
                        if (npa != null) {
                            Long one = Long.valueOf(1L);
                            denied = npa.value.equals(one);
                        } else {
                            if (!appStore.allowsByDefault(appId, ConsentType.AD_PERSONALIZATION)) {
                                denied = true;
                            } else {
                                denied = false;
                            }
                        }
                    }
                    // Written last, so it overrides any earlier entry under the same key.
                    bundle.putString("ad_personalization", !denied ? "granted" : "denied");
                }
                return new BundleData(bundle);
            }
            case 1: {
                ServiceHolder holder2 = (ServiceHolder) owner;
                holder2.service.ensureReady();
                AnalyticsDatabase database2 = holder2.service.database;
                AnalyticsService.checkComponent(database2);
                return database2.loadByApp((String) payload);
            }
            case 2: {
                RemoteConfigRecord record2 = (RemoteConfigRecord) payload;
                String appId2 = record2.appId;
                Assertions.checkNotNull(appId2);
                AnalyticsService service2 = (AnalyticsService) owner;
                // Both the app's stored consent and the record's own settings, built with source
                // 100, must grant analytics storage; if either does not, null is returned after a
                // verbose log.
                if (service2.getConsentState(appId2).isGranted(ConsentType.ANALYTICS_STORAGE)
                        && ConsentState.create(100, record2.consentSettings).isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    return service2.loadAppInfo(record2).getAppInstanceId();
                }
                service2.getLogger().verbose.log("Analytics storage consent denied. Returning null app instance id");
                return null;
            }
            case 3: {
                Boolean enabledValue = (Boolean) payload;
                boolean enabled = enabledValue;
                io.sentry.clientreport.d_2 report = (io.sentry.clientreport.d_2) owner;
                Task task;
                // When collection is disabled, the matching files in the report directory and all
                // files in the regular, priority and native report directories are deleted. The
                // reports task is then completed with null, and
                // NetworkGenerationMapper.ofValue(null) is returned.
                if (!enabled) {
                    Log.isLoggable("FirebaseCrashlytics", 2);
                    CrashReportController controller = (CrashReportController) report.r;
                    ReportFileFilter filter = CrashReportController.FILE_FILTER;
                    for (File file : (List<File>) SystemStatus.toList(((File) controller.reportDirectory.value)
                            .listFiles(filter))) {
                        file.delete();
                    }
                    CrashReportController controller2 = (CrashReportController) report.r;
                    SystemStatus status = ((ReportStore) controller2.storeHolder.value).status;
                    ReportStore.deleteAll(SystemStatus.toList(((File) status.reportsDir).listFiles()));
                    ReportStore.deleteAll(SystemStatus.toList(((File) status.priorityReportsDir).listFiles()));
                    ReportStore.deleteAll(SystemStatus.toList(((File) status.nativeReportsDir).listFiles()));
                    controller2.reportsTask.complete(null);
                    task = NetworkGenerationMapper.ofValue(null);
                } else {
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    boolean enabledAgain = enabledValue;
                    // When collection is enabled, the gate's token source is completed first, then
                    // the report's task continues on the background executor.
                    DataCollectionGate gate = ((CrashReportController) report.r).dataCollection;
                    if (!enabledAgain) {
                        gate.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((ValueSupplier) gate.tokenSource).complete(null);
                    ExecutorService executorService = (ExecutorService) ((CrashReportController) report.r)
                            .executors.background;
                    io.sentry.E0_2 continuation = new io.sentry.E0_2(this, executorService);
                    task = ((Task) report.c).continueOn(executorService, continuation);
                }
                return task;
            }
            case 4: {
                Boolean flag = Boolean.FALSE;
                // The controller, the payload string and Boolean.FALSE go to the static
                // updateFlag; this branch returns null.
                CrashReportController.updateFlag((CrashReportController) owner, (String) payload, flag);
                return null;
            }
            default:
                // Any other taskId hands the payload, as a CrashContext, to
                // CrashTaskRunner.execute.
                return CrashTaskRunner.execute((CrashTaskRunner) owner, (CrashContext) payload);
        }
    }
}
