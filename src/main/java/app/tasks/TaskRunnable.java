/*
 * Runs one of many small jobs chosen by the integer kind fixed at construction, with inputs
 * carried in the untyped first and second slots. run switches on kind and casts the slots to the
 * types that kind expects, so a constructor call must pair the right kind with the right objects.
 * The jobs cover measurement-service start-up, consent and instance-id updates, session-id and
 * screen delivery, job continuations, a serial worker loop, a batched dispatcher loop, latency
 * sampling, sign-in results and swipe-to-delete in the result history. Kinds 7, 14 and 15 post
 * this same object again, so its slots carry state between runs.
 */
package app.tasks;

import meteor.test.and.grade.internet.connection.speed.R;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HistoryAdapter;
import app.analytics.ComponentHost;
import app.analytics.ConditionalUserProperty;
import app.analytics.ConfigStore;
import app.analytics.ConsentCounter;
import app.analytics.ConsentKind;
import app.analytics.ConsentSettings;
import app.analytics.ConsentType;
import app.analytics.DataProvider;
import app.analytics.DataSourceHolder;
import app.analytics.DelayedRunnable;
import app.analytics.EventInfo;
import app.analytics.Flag;
import app.analytics.FlagDefaults;
import app.analytics.HealthMonitor;
import app.analytics.ListenerHolder;
import app.analytics.LocalStore;
import app.analytics.LocaleInfo;
import app.analytics.MeasurementLogger;
import app.analytics.MeasurementManager;
import app.analytics.MeasurementServiceCore;
import app.analytics.PreferenceStore;
import app.analytics.ReferrerRequest;
import app.analytics.ResourcePackages;
import app.analytics.SafeLogValue;
import app.analytics.ScheduledTask;
import app.analytics.ScreenInfo;
import app.analytics.ServiceBinder;
import app.analytics.ServiceCompat;
import app.analytics.ServiceConnectionHolder;
import app.analytics.ServiceContext;
import app.analytics.ServiceProvider;
import app.analytics.TaskExecutor;
import app.analytics.TcfRefreshTask;
import app.analytics.ThreadChecks;
import app.analytics.TimedLabel;
import app.analytics.TriggerRunnable;
import app.analytics.UserPropertyEntry;
import app.apis.ApiKey;
import app.apis.ApiManager;
import app.apis.ClientConnection;
import app.apis.ClientConnectionHandler;
import app.apis.ResultHolder;
import app.apis.ResultSink;
import app.apis.SignInHandler;
import app.client.ApiClientBase;
import app.commands.CommandBase;
import app.common.AccountAccessor;
import app.common.AccountAccessorProxy;
import app.common.AccountAccessorStub;
import app.common.Assertions;
import app.common.ResolveAccountResult;
import app.common.ToStringBuilder;
import app.compat.PermissionDialogHost;
import app.compat.ReceiverRegistrar;
import app.consumers.ValueConsumer;
import app.coroutines.CoroutineExceptions;
import app.coroutines.CoroutineLauncher;
import app.database.SpeedTestDao;
import app.dispatch.BaseDispatcher;
import app.events.EventParam;
import app.executors.InlineExecutor;
import app.fontref.CallbackRef;
import app.fonts.TypefaceCallback;
import app.helpers.AppMeasurementState;
import app.helpers.PackageWrappers;
import app.history.HistoryFragment;
import app.jobs.DataCollectionTracker;
import app.jobs.Job;
import app.jobs.JobExecutionException;
import app.jobs.JobExecutors;
import app.listeners.HistoryListener;
import app.logging.LogChannel;
import app.mapstats.ClearStatsJob;
import app.mapstats.MapAndStatsViewModel;
import app.net.LatencyTester;
import app.net.SpeedProbe;
import app.net.TestPhase;
import app.pending.PendingResult;
import app.prefs.StringPreference;
import app.recycler.ItemAnimatorBase;
import app.recycler.ItemHolder;
import app.recycler.ItemNotifier;
import app.recycler.RecoverAnimation;
import app.recycler.SwipeController;
import app.resolve.ResolveWorker;
import app.results.ExpireTask;
import app.results.ResultItem;
import app.results.TestRecord;
import app.room.DatabaseBase;
import app.task.DispatchTask;
import app.screens.StatsScreen;
import app.sequential.TaskRunnableHelper;
import app.sequential.WorkerState;
import app.signin.SignInResponse;
import app.sql.SharedStatement;
import app.sqlite.BoundStatement;
import app.status.ConnectionStatus;
import app.storage.FirstOpenStore;
import app.storage.Receiver;
import app.swipe.SwipeCallback;
import app.ui.BundleData;
import app.ui.ValueSupplier;
import app.workers.TaskLimiter;

import com.google.android.gms.internal.measurement.H_2;
import com.google.android.gms.internal.measurement.J;
import com.google.android.gms.internal.measurement.K4_2;
import com.google.android.gms.internal.measurement.L_2;
import com.google.android.gms.internal.measurement.O1_2;
import com.google.android.gms.internal.measurement.a0_2;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.gms.internal.measurement.t4_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import io.sentry.E0_2;
import io.sentry.I1_2;
import io.sentry.M0_2;
import io.sentry.N_2;
import io.sentry.b1_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import kotlin.coroutines.EmptyCoroutineContext;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * A single Runnable class serves every kind, so the meaning of first and second depends entirely
 * on kind. Any new kind needs its own case in run, a matching constructor call, and a case in
 * toString if it needs a readable form.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Fixed for the life of the object; it selects the branch in run and in toString, and the
     * default branch of run handles every value not listed there.
     */
    public final int kind;
    /**
     * Input slot whose type depends on kind. Kinds 7 and 12 overwrite it while running: kind 7
     * with the next queued task, kind 12 with the task that is running now.
     */
    public Object first;
    /**
     * Second input slot, usually the object that owns the job, such as a manager, fragment,
     * controller, tester or worker helper; run casts it on each use.
     */
    public Object second;

    /**
     * Leaves both slots null, so a caller must set first and second before the object runs; every
     * branch of run dereferences at least one slot.
     */
    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * Two-phase start of the measurement service on its worker thread. The first phase builds and
     * initialises each component in turn: provider, config store, local store, event service,
     * utils, preferences and the app identity. Each step adds one to initializedComponents. The
     * second phase applies consent, registers receivers and listeners, checks app ids and starts
     * collection. Later steps read the fields that earlier steps set on service, so the order must
     * stay as it is.
     */
    private final void initializeMeasurement() {
        ServiceContext service = (ServiceContext) this.second;
        TaskExecutor scheduler = service.scheduler;
        // The scheduler must be initialised and this must run on its worker thread; the later
        // component calls assume that thread too.
        ServiceContext.checkInitialized(scheduler);
        scheduler.checkOnWorkerThread();
        ServiceProvider provider = new ServiceProvider(service);
        provider.initializeComponent();
        service.serviceProvider = provider;
        // first holds the init parameters; they supply the module version here and, near the end,
        // the bundle used for consent defaults.
        ConditionalUserProperty initParams = (ConditionalUserProperty) this.first;

        long moduleVersion = initParams.moduleVersion;

        ConfigStore configStore = new ConfigStore(service);
        // The new config store starts with no reset time and no app instance id; kind 20 later
        // sets the instance id.
        configStore.resetTime = 0L;
        configStore.appInstanceId = null;
        configStore.moduleVersion = moduleVersion;
        configStore.initialize();
        service.configStore = configStore;

        LocalStore localStore = new LocalStore(service);
        localStore.initialize();
        service.localStore = localStore;

        EventInfo eventService = new EventInfo(service);
        eventService.initialize();
        service.eventService = eventService;

        LocaleInfo utils = service.utils;
        // Utils may be initialised only once; a second start-up run throws here before it changes
        // any utils state.
        if (utils.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        utils.checkOnWorkerThread();

        // The random id seed must be non-zero. A zero draw gets one retry; if the retry is also
        // zero, only a warning is logged and zero is still stored below.
        Random random = new SecureRandom();
        long seed = random.nextLong();
        if (seed == 0L) {
            seed = random.nextLong();
            if (seed == 0L) {
                utils.logger().serviceWarning.log("Utils falling back to Random for random id");
            }
        }

        utils.randomSeed.set(seed);
        ServiceContext utilsOwner = (ServiceContext) utils.owner;
        // Each initialised component adds one to the owner's counter, which is compared with
        // expectedComponents once all components are built.
        utilsOwner.initializedComponents.incrementAndGet();
        utils.initialized = true;

        PreferenceStore prefs = service.prefs;
        if (prefs.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // Measurement preferences live in their own file, opened in private mode (0); every later
        // prefs read and write in this method goes through this instance.
        prefs.sharedPreferences = ((ServiceContext) prefs.owner).context
                .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        // hasBeenOpened keeps the value read before the write, so it is false on the very first
        // run even though the flag is then saved as true for later runs.
        prefs.hasBeenOpened = prefs.sharedPreferences.getBoolean("has_been_opened", false);
        if (!prefs.hasBeenOpened) {
            SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
            editor.putBoolean("has_been_opened", true);
            editor.apply();
        }
        // The delay is clamped at zero, so a negative flag value gives a delay of 0, and a value
        // of 5000 stays 5000.
        long monitorDelay = Math.max(0L, ((Long) FlagDefaults.HEALTH_MONITOR_DELAY.get(null)).longValue());
        prefs.healthMonitor = new HealthMonitor(prefs, monitorDelay);
        ((ServiceContext) prefs.owner).initializedComponents.incrementAndGet();
        prefs.initialized = true;

        // identity is the same config store created above, now given the package, installer,
        // version and app-id details.
        ConfigStore identity = service.configStore;
        if (identity.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        ServiceContext identityOwner = (ServiceContext) identity.owner;
        Context ownerContext = identityOwner.context;
        String resourcePackage = identityOwner.resourcePackage;
        String packageName = ownerContext.getPackageName();
        Context context = identityOwner.context;
        PackageManager packageManager = context.getPackageManager();
        // These defaults remain when PackageManager is missing or a lookup fails; versionCode
        // Integer.MIN_VALUE stands for an unknown version.
        String fallbackAppId = "";
        String installerPackageName = "unknown";
        String versionName = "Unknown";
        int versionCode = Integer.MIN_VALUE;
        if (packageManager == null) {
            MeasurementLogger logger = identity.logger();
            SafeLogValue appIdValue = MeasurementLogger.appIdForLog(packageName);
            logger.error.logArg(appIdValue, "PackageManager is null, app identity information might be inaccurate. appId");
        } else {
            try {
                // The platform call throws IllegalArgumentException for a package it does not
                // know; the error is logged and the installer stays "unknown".
                installerPackageName = packageManager.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException e) {
                MeasurementLogger logger = identity.logger();
                SafeLogValue appIdValue = MeasurementLogger.appIdForLog(packageName);
                logger.error.logArg(appIdValue, "Error retrieving app installer package name. appId");
            }

            // The installer name is normalised: null becomes "manual_install",
            // "com.android.vending" becomes an empty string, and any other name is kept as it is.
            if (installerPackageName == null) {
                installerPackageName = "manual_install";
            } else if ("com.android.vending".equals(installerPackageName)) {
                installerPackageName = "";
            }

            String appName = "Unknown";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // An empty or null label gives "Unknown". appName is used only in the error
                    // log below, where it is still "Unknown" if the lookup failed.
                    appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                MeasurementLogger logger = identity.logger();
                SafeLogValue appIdValue = MeasurementLogger.appIdForLog(packageName);
                logger.error.logArgs(appIdValue, appName, "Error retrieving package info. appId, appName");
            }
        }

        identity.packageName = packageName;
        identity.installerPackage = installerPackageName;
        identity.versionName = versionName;
        identity.versionCode = versionCode;
        identity.sdkTimestamp = 0L;

        String initAppId = identityOwner.initAppId;
        // The init app id is used only when it is non-empty and the init origin is exactly "am";
        // it then becomes the first value of admobAppId.
        boolean useInitAppId = !TextUtils.isEmpty(initAppId) && "am".equals(identityOwner.initOrigin);
        int collectionState = identityOwner.getCollectionState();
        // The collection state only chooses a log message and level here. Only state 0 counts as
        // enabled, and every other value is handled as disabled.
        switch (collectionState) {
            case 0:
                identity.logger().verbose.log("App measurement collection enabled");
                break;
            case 1:
                identity.logger().info.log("App measurement deactivated via the manifest");
                break;
            case 2:
                identity.logger().verbose.log("App measurement deactivated via the init parameters");
                break;
            case 3:
                identity.logger().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                break;
            case 4:
                identity.logger().info.log("App measurement disabled via the manifest");
                break;
            case 5:
                identity.logger().verbose.log("App measurement disabled via the init parameters");
                break;
            case 6:
                identity.logger().warning.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                break;
            case 7:
                identity.logger().info.log("App measurement disabled via the global data collection setting");
                break;
            case 8:
                identity.logger().info.log("App measurement disabled due to denied storage consent");
                break;
            default:
                identity.logger().info.log("App measurement disabled");
                identity.logger().internalError.log("Invalid scion state in identity");
                break;
        }
        boolean collectionEnabled = collectionState == 0;
        // Both ids are reset to empty before the resource lookup, so a failed lookup leaves empty
        // strings and not old values.
        identity.gmpAppId = "";
        identity.admobAppId = "";
        if (useInitAppId) {
            identity.admobAppId = initAppId;
        }

        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the resource does not exist. The lookup uses the
            // configured resource package, or the package derived from the context when that is
            // empty.
            int identifier = resources.getIdentifier("google_app_id", "string",
                    !TextUtils.isEmpty(resourcePackage) ? resourcePackage : ResourcePackages.packageFor(context));
            String googleAppId;
            if (identifier != 0) {
                try {
                    googleAppId = resources.getString(identifier);
                } catch (Resources.NotFoundException e) {
                    googleAppId = null;
                }
            } else {
                googleAppId = null;
            }
            // A missing or empty google_app_id leaves gmpAppId as the empty fallback, and
            // admobAppId keeps any init app id set above.
            identity.gmpAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : fallbackAppId;
            // The admob id is read only when a google app id exists. It then replaces any init app
            // id, even with null when the admob resource is missing.
            if (!TextUtils.isEmpty(googleAppId)) {
                Resources admobResources = context.getResources();
                int admobIdentifier = admobResources.getIdentifier("admob_app_id", "string",
                        TextUtils.isEmpty(resourcePackage) ? ResourcePackages.packageFor(context) : resourcePackage);
                String admobAppId;
                if (admobIdentifier != 0) {
                    try {
                        admobAppId = admobResources.getString(admobIdentifier);
                    } catch (Resources.NotFoundException e) {
                        admobAppId = null;
                    }
                } else {
                    admobAppId = null;
                }
                identity.admobAppId = admobAppId;
            }
            if (collectionEnabled) {
                // The enabled message shows the google app id, or the admob id when the google app
                // id is empty.
                identity.logger().verbose.logArgs(identity.packageName,
                        TextUtils.isEmpty(identity.gmpAppId) ? identity.admobAppId : identity.gmpAppId,
                        "App measurement enabled for app package, google app id");
            }
        } catch (IllegalStateException e) {
            MeasurementLogger logger = identity.logger();
            SafeLogValue appIdValue = MeasurementLogger.appIdForLog(packageName);
            logger.error.logArgs(appIdValue, e, "Fetching Google App Id failed with exception. appId");
        }

        // Cleared first so that a rejected or missing list leaves null and not an earlier value.
        identity.safelistedEvents = null;

        DataProvider ownerConfig = identityOwner.config;
        Assertions.checkNotEmpty("analytics.safelisted_events");
        BaseBundle metadata = ownerConfig.metadataBundle();
        Integer arrayResource;
        // The metadata entry holds a string-array resource id. Missing metadata or a missing key
        // both leave arrayResource null, and then no list is loaded.
        if (metadata == null) {
            ownerConfig.logger().error.log("Failed to load metadata: Metadata bundle is null");
            arrayResource = null;
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            arrayResource = metadata.getInt("analytics.safelisted_events");
        } else {
            arrayResource = null;
        }
        List safelistedEvents;
        if (arrayResource != null) {
            try {
                // Resolves the resource id to the event names; a missing resource is logged and
                // gives a null list.
                String[] stringArray = ((ServiceContext) ownerConfig.owner).context.getResources().getStringArray(arrayResource);
                if (stringArray != null) {
                    safelistedEvents = Arrays.asList(stringArray);
                } else {
                    safelistedEvents = null;
                }
            } catch (Resources.NotFoundException e) {
                ownerConfig.logger().error.logArg(e, "Failed to load string array from metadata: resource not found");
                safelistedEvents = null;
            }
        } else {
            safelistedEvents = null;
        }

        // The list is only kept when it is non-empty and every entry is a valid event name.
        boolean acceptList = true;
        // A null list passes the checks unchanged, so safelistedEvents stays null. For example, a
        // list holding one valid name and one invalid name is rejected at the invalid one, and the
        // field stays null.
        if (safelistedEvents != null) {
            if (safelistedEvents.isEmpty()) {
                identity.logger().warning.log("Safelisted event list is empty. Ignoring");
                acceptList = false;
            } else {
                for (Object eventName : safelistedEvents) {
                    if (!identity.utils().isValidEventName("safelisted event", (String) eventName)) {
                        acceptList = false;
                        break;
                    }
                }
            }
        }
        if (acceptList) {
            identity.safelistedEvents = safelistedEvents;
        }

        // Instant-app status is stored as 1 or 0; without a PackageManager it is taken to be 0.
        if (packageManager != null) {
            identity.instantApp = AppMeasurementState.isInstantApp(context) ? 1 : 0;
        } else {
            identity.instantApp = 0;
        }

        identityOwner.initializedComponents.incrementAndGet();
        identity.initialized = true;

        MeasurementLogger logger = service.logger;
        ServiceContext.checkInitialized(logger);
        // The version number is only written to the log.
        Long version = 84002L;
        LogChannel infoChannel = logger.info;
        infoChannel.logArg(version, "App measurement initialized, version");
        ServiceContext.checkInitialized(logger);
        infoChannel.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        String appPackage = configStore.getAppPackage();
        // Debug-mode hints are logged only when no init app id was given. The
        // debug.firebase.analytics.app system property is compared with this app's package to pick
        // which hint to show.
        if (TextUtils.isEmpty(service.initAppId)) {
            if (TextUtils.isEmpty(appPackage) ? false : utilsOwner.config.systemProperty("debug.firebase.analytics.app").equals(appPackage)) {
                ServiceContext.checkInitialized(logger);
                infoChannel.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
            } else {
                ServiceContext.checkInitialized(logger);
                infoChannel.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + appPackage);
            }
        }

        ServiceContext.checkInitialized(logger);
        logger.debug.log("Debug-level message logging enabled");
        int expectedComponents = service.expectedComponents;
        AtomicInteger initializedComponents = service.initializedComponents;
        // A shortfall in initialised components is only logged. For example, expecting 7 with 6
        // counted logs both numbers, and start-up still goes on.
        if (expectedComponents != initializedComponents.get()) {
            ServiceContext.checkInitialized(logger);
            Integer expected = service.expectedComponents;
            Integer initialized = initializedComponents.get();
            logger.error.logArgs(expected, initialized, "Not all components initialized");
        }

        // The service is marked initialised before consent, triggers and collection are set up, so
        // the steps below run on an initialised service.
        service.initialized = true;

        a0_2 initBundleParams = initParams.parameters;
        TaskExecutor workerScheduler = service.scheduler;
        ServiceContext.checkInitialized(workerScheduler);
        workerScheduler.checkOnWorkerThread();

        m4_2.a();
        Flag triggersFlag = FlagDefaults.TRIGGERS_ENABLED;
        DataProvider config = service.config;
        // When triggers are enabled and trigger support is 1, a receiver for the
        // TRIGGERS_AVAILABLE action is registered with the app context.
        if (config.isEnabled(null, triggersFlag)) {
            ServiceContext.checkNotNull(utils);
            utils.checkOnWorkerThread();
            if (utils.getTriggerSupport() == 1L) {
                utils.checkOnWorkerThread();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                ServiceContext receiverOwner = (ServiceContext) utils.owner;
                Receiver receiver = new Receiver(receiverOwner);
                Context receiverContext = receiverOwner.context;
                int sdkInt = Build.VERSION.SDK_INT;
                // Registration is chosen by API level: the level 33 helper, the level 26 helper,
                // or the plain Context call on older devices. The two helpers receive flag value
                // 2.
                if (sdkInt >= 33) {
                    ReceiverRegistrar.registerReceiver(receiverContext, receiver, filter, null, null, 2);
                } else if (sdkInt >= 26) {
                    PermissionDialogHost.registerReceiver(receiverContext, receiver, filter, null, null, 2);
                } else {
                    receiverContext.registerReceiver(receiver, filter, null, null);
                }

                utils.logger().debug.log("Registered app receiver");
            }
        }

        ServiceContext.checkNotNull(prefs);
        // Starts from the stored consent; the steps below may replace it before it is applied.
        ConsentType consent = prefs.getConsent();
        Boolean adStorage = config.getBooleanMeta("google_analytics_default_allow_ad_storage");
        Boolean analyticsStorage = config.getBooleanMeta("google_analytics_default_allow_analytics_storage");
        long startTime = service.startTime;
        MeasurementManager manager = service.manager;

        ConsentType initialConsent;
        // Manifest defaults count as source -10. In the store's precedence a lower source number
        // wins: applyConsentSettings accepts a new value only when its source is not higher than
        // the stored one. So a stored source of 30 gives way to -10.
        if ((adStorage != null || analyticsStorage != null) && prefs.canOverrideConsent(-10)) {
            initialConsent = new ConsentType(adStorage, analyticsStorage, -10);
        } else {
            initialConsent = null;
            int source;
            // With a google app id present and a stored source of 0, 10, 30 or 40, an all-null
            // consent at -10 is set on the manager. The local consent variable keeps the stored
            // value, and that stored value is what gets applied below.
            if (!TextUtils.isEmpty(service.getConfigStore().getGmpAppId())
                    && ((source = consent.source) == 0 || source == 30 || source == 10 || source == 30 || source == 30 || source == 40)) {
                ServiceContext.checkServiceInitialized(manager);
                manager.setConsent(new ConsentType(null, null, -10), startTime);
            } else if (TextUtils.isEmpty(service.getConfigStore().getGmpAppId()) && initBundleParams != null) {
                Bundle consentBundle = initBundleParams.w;
                if (consentBundle != null && prefs.canOverrideConsent(30)) {
                    ConsentType bundleConsent = ConsentType.fromBundle(30, consentBundle);
                    for (Object value : bundleConsent.values.values()) {
                        if ((Boolean) value != null) {
                            initialConsent = bundleConsent;
                            break;
                        }
                    }
                }
            }
        }
        // An adopted default or bundle consent is set on the manager and also replaces the local
        // consent before it is applied.
        if (initialConsent != null) {
            ServiceContext.checkServiceInitialized(manager);
            manager.setConsent(initialConsent, startTime);
            consent = initialConsent;
        }

        ServiceContext.checkServiceInitialized(manager);
        manager.applyConsent(consent);

        x3_2.a();
        // DMA consent follows the same precedence rule as storage consent. Each update is posted
        // as a kind 24 runnable through the four-argument constructor, which sets second to the
        // manager and first to the settings.
        if (config.isEnabled(null, FlagDefaults.DMA_CONSENT_ENABLED)) {
            prefs.checkOnWorkerThread();
            int dmaSource = ConsentSettings.parse(prefs.getPrefs().getString("dma_consent_settings", null)).source;
            Boolean adUserData = config.getBooleanMeta("google_analytics_default_allow_ad_user_data");
            // The manifest ad-user-data default is applied when the stored DMA source is -10 or
            // greater; for example, a stored source of 30 gives way, as -10 <= 30.
            if (adUserData != null && -10 <= dmaSource) {
                ServiceContext.checkServiceInitialized(manager);
                ConsentSettings settings = new ConsentSettings(adUserData, -10, null, null);
                manager.scheduler().post(new TaskRunnable(24, manager, settings, false));
            } else if (!TextUtils.isEmpty(service.getConfigStore().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                ServiceContext.checkServiceInitialized(manager);
                ConsentSettings settings = new ConsentSettings((Boolean) null, -10, (Boolean) null, (String) null);
                manager.scheduler().post(new TaskRunnable(24, manager, settings, false));
            } else {
                // Without a google app id, DMA settings from the init bundle are posted at source
                // 30 if at least one value is non-null and the stored source is at least 30.
                if (TextUtils.isEmpty(service.getConfigStore().getGmpAppId()) && initBundleParams != null) {
                    Bundle consentBundle = initBundleParams.w;
                    if (consentBundle != null && 30 <= dmaSource) {
                        ConsentSettings bundleSettings = ConsentSettings.fromBundle(30, consentBundle);
                        for (Object value : bundleSettings.values.values()) {
                            if ((Boolean) value != null) {
                                ServiceContext.checkServiceInitialized(manager);
                                manager.scheduler().post(new TaskRunnable(24, manager, bundleSettings, false));
                                break;
                            }
                        }
                    }
                }
                // The bundle's ad_personalization string becomes the allow_personalized_ads user
                // property, but only when no personalization preference is stored yet and the
                // string parses to a boolean.
                if (TextUtils.isEmpty(service.getConfigStore().getGmpAppId()) && initBundleParams != null) {
                    BaseBundle consentBundle = initBundleParams.w;
                    if (consentBundle != null && prefs.adPersonalizationPref.get() == null) {
                        Boolean adPersonalization = ConsentType.parseBoolean(consentBundle.getString("ad_personalization"));
                        if (adPersonalization != null) {
                            ServiceContext.checkServiceInitialized(manager);
                            String value = adPersonalization.toString();
                            manager.setUserProperty(initBundleParams.u, "allow_personalized_ads", value, false);
                        }
                    }
                }
            }
        }

        K4_2.r.get();

        // The TCF listener and refresh task are created only on the first pass. The listener is
        // registered on each pass and consent is refreshed at once from the current TCF
        // preferences.
        if (config.isEnabled(null, FlagDefaults.TCF_ENABLED)) {
            ServiceContext.checkInitialized(logger);
            logger.debug.log("TCF client enabled.");
            ServiceContext.checkServiceInitialized(manager);

            manager.checkOnWorkerThread();
            manager.logger().debug.log("Register tcfPrefChangeListener.");
            if (manager.tcfListener == null) {
                ServiceContext managerOwner = (ServiceContext) manager.owner;
                manager.tcfTask = new TcfRefreshTask(manager, managerOwner, 0);
                ListenerHolder listener = new ListenerHolder();
                listener.manager = manager;
                manager.tcfListener = listener;
            }
            manager.prefs().getTcfPrefs().registerOnSharedPreferenceChangeListener(manager.tcfListener);
            ServiceContext.checkServiceInitialized(manager);
            manager.refreshTcfConsent();
        }

        FirstOpenStore firstOpen = prefs.firstOpen;

        // A first-open time of 0 means none is stored, so the start time is persisted only once;
        // it is written again only when the app ids change below.
        if (firstOpen.get() == 0L) {
            ServiceContext.checkInitialized(logger);
            Long firstOpenTime = startTime;
            logger.verbose.logArg(firstOpenTime, "Persisting first open");
            firstOpen.set(startTime);
        }

        ServiceContext.checkServiceInitialized(manager);

        ConsentCounter consentCounter = manager.consentCounter;
        // When the consent counter is enabled and due, the stored referrer value is cleared.
        if (consentCounter.isEnabled() && consentCounter.isDue()) {
            PreferenceStore counterPrefs = consentCounter.service.prefs;
            ServiceContext.checkNotNull(counterPrefs);
            counterPrefs.referrerPref.set(null);
        }

        // When isEnabled is false, nothing is started. If measurement is enabled, the code only
        // logs missing permissions, missing receiver or service components, and that uploading is
        // impossible.
        if (!service.isEnabled()) {
            if (service.isMeasurementEnabled()) {
                ServiceContext.checkNotNull(utils);
                if (!utils.hasPermission("android.permission.INTERNET")) {
                    ServiceContext.checkInitialized(logger);
                    logger.error.log("App is missing INTERNET permission");
                }

                if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    ServiceContext.checkInitialized(logger);
                    logger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                }

                Context serviceContext = service.context;
                // The component checks are skipped for instant-app callers and when config says to
                // skip them.
                if (!PackageWrappers.of(serviceContext).isCallerInstantApp() && !config.skipComponentCheck()) {
                    if (!LocaleInfo.isReceiverEnabled(serviceContext)) {
                        ServiceContext.checkInitialized(logger);
                        logger.error.log("AppMeasurementReceiver not registered/enabled");
                    }

                    if (!LocaleInfo.isServiceEnabled(serviceContext)) {
                        ServiceContext.checkInitialized(logger);
                        logger.error.log("AppMeasurementService not registered/enabled");
                    }
                }

                ServiceContext.checkInitialized(logger);
                logger.error.log("Uploading is not possible. App measurement disabled");
            }
        } else {
            // Work in this branch needs at least one app id: a google app id or, failing that, an
            // admob app id.
            boolean noGmpAppId = TextUtils.isEmpty(service.getConfigStore().getGmpAppId());
            StringPreference instancePref = prefs.instancePref;
            boolean hasAppIds = true;
            if (noGmpAppId) {
                ConfigStore ids = service.getConfigStore();
                ids.ensureStarted();
                if (TextUtils.isEmpty(ids.admobAppId)) {
                    hasAppIds = false;
                }
            }
            if (hasAppIds) {
                service.checkServicesInitialized();
                String gmpAppId = service.getConfigStore().getGmpAppId();
                prefs.checkOnWorkerThread();
                String storedGmpAppId = prefs.getPrefs().getString("gmp_app_id", null);
                ConfigStore ids = service.getConfigStore();
                ids.ensureStarted();
                String admobAppId = ids.admobAppId;
                prefs.checkOnWorkerThread();
                // The ids stored from the previous run are compared with the current ones. On a
                // change all measurement prefs are wiped except measurement_enabled, and the local
                // database, event service, first-open time and instance pref are reset.
                if (LocaleInfo.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId, prefs.getPrefs().getString("admob_app_id", null))) {
                    ServiceContext.checkInitialized(logger);
                    logger.info.log("Rechecking which service to use due to a GMP App Id change");
                    prefs.checkOnWorkerThread();
                    prefs.checkOnWorkerThread();
                    Boolean measurementEnabled;
                    // The enabled flag is read before the clear, so an explicit user choice
                    // survives the reset; if it was never set, it stays unset.
                    if (prefs.getPrefs().contains("measurement_enabled")) {
                        measurementEnabled = prefs.getPrefs().getBoolean("measurement_enabled", true);
                    } else {
                        measurementEnabled = null;
                    }

                    SharedPreferences.Editor clearEditor = prefs.getPrefs().edit();
                    clearEditor.clear();
                    clearEditor.apply();
                    if (measurementEnabled != null) {
                        prefs.checkOnWorkerThread();
                        SharedPreferences.Editor enabledEditor = prefs.getPrefs().edit();
                        enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                        enabledEditor.apply();
                    }

                    service.getLocalStore().resetDatabase();
                    service.eventService.resetService();
                    service.eventService.reconnect();
                    firstOpen.set(startTime);
                    instancePref.set(null);
                }

                // The current ids are written after any reset, which rebuilds the stored values
                // the clear removed and makes the next start compare against them.
                String currentGmpAppId = service.getConfigStore().getGmpAppId();
                prefs.checkOnWorkerThread();
                SharedPreferences.Editor gmpEditor = prefs.getPrefs().edit();
                gmpEditor.putString("gmp_app_id", currentGmpAppId);
                gmpEditor.apply();
                ConfigStore currentIds = service.getConfigStore();
                currentIds.ensureStarted();
                String currentAdmobAppId = currentIds.admobAppId;
                prefs.checkOnWorkerThread();
                SharedPreferences.Editor admobEditor = prefs.getPrefs().edit();
                admobEditor.putString("admob_app_id", currentAdmobAppId);
                admobEditor.apply();
            }

            // Without analytics-storage consent the stored instance value is dropped before the
            // manager restores it.
            if (!prefs.getConsent().isGranted(ConsentKind.ANALYTICS_STORAGE)) {
                instancePref.set(null);
            }

            ServiceContext.checkServiceInitialized(manager);
            manager.restoreSessionValue(instancePref.get());

            ServiceContext.checkNotNull(utils);
            // The remote-config class is probed through the app's class loader. If it cannot be
            // loaded, any stored feature rollouts are cleared with a warning.
            try {
                ((ServiceContext) utils.owner).context.getClassLoader()
                        .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException e) {
                StringPreference rolloutsPref = prefs.rolloutsPref;
                if (!TextUtils.isEmpty(rolloutsPref.get())) {
                    ServiceContext.checkInitialized(logger);
                    logger.serviceWarning.log("Remote config removed with active feature rollouts");
                    rolloutsPref.set(null);
                }
            }

            boolean canStart = true;
            // Collection starts only when the app has a google app id or an admob app id, the same
            // rule as above.
            if (TextUtils.isEmpty(service.getConfigStore().getGmpAppId())) {
                ConfigStore ids = service.getConfigStore();
                ids.ensureStarted();
                if (TextUtils.isEmpty(ids.admobAppId)) {
                    canStart = false;
                }
            }

            if (canStart) {
                boolean measurementEnabled = service.isMeasurementEnabled();
                SharedPreferences sharedPreferences = prefs.sharedPreferences;
                // The deferred-collection pref is written only if it has never been stored and the
                // manifest does not mark collection as deactivated; the value saved is the inverse
                // of whether measurement is enabled.
                if (sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection")) {
                    Boolean deactivated = config.getBooleanMeta("firebase_analytics_collection_deactivated");
                    if (!(deactivated != null && deactivated.booleanValue())) {
                        prefs.setDeferredCollection(!measurementEnabled);
                    }
                }

                if (measurementEnabled) {
                    ServiceContext.checkServiceInitialized(manager);
                    manager.startCollection();
                }

                DataSourceHolder dataSource = service.dataSource;
                ServiceContext.checkServiceInitialized(dataSource);
                // Once ids and consent are settled, the uploader restarts, the app instance id is
                // fetched, and app metadata with the saved bundle goes to the service as a
                // DispatchTask of kind 14.
                dataSource.uploader.restart();

                service.getEventService().fetchAppInstanceId(new AtomicReference<>());
                EventInfo client = service.getEventService();
                Bundle savedBundle = prefs.bundlePref.getBundle();
                client.checkOnWorkerThread();
                client.ensureStarted();
                ScheduledTask appMetadata = client.buildMetadata(false);
                client.runOnService(new DispatchTask(client, appMetadata, savedBundle, 14));
            }
        }

        m4_2.a();
        // The second trigger check starts a separate thread running TriggerRunnable kind 0 against
        // the manager, after collection has been set up.
        if (config.isEnabled(null, FlagDefaults.TRIGGERS_ENABLED)) {
            ServiceContext.checkNotNull(utils);
            utils.checkOnWorkerThread();
            if (utils.getTriggerSupport() == 1L) {
                ServiceContext.checkServiceInitialized(manager);
                TriggerRunnable triggerRunnable = new TriggerRunnable(0);
                triggerRunnable.manager = manager;
                new Thread(triggerRunnable).start();
            }
        }

        // Set last, so the flag is true only after every step above has finished without throwing.
        prefs.initializedFlag.set(true);
    }

    /**
     * Kind 20: first is the manager and second is the new app instance id. The change callback
     * runs only when a previous id existed and differs. For example, null to "a" stores "a" with
     * no callback, while "a" to "b" or "a" to null runs it.
     */
    private final void updateInstanceId() {
        CommandBase manager = (MeasurementManager) this.first;
        ConfigStore identity = ((ServiceContext) manager.owner).getConfigStore();
        String currentId = identity.appInstanceId;
        String newId = (String) this.second;
        boolean changed = currentId != null && !currentId.equals(newId);
        identity.appInstanceId = newId;
        if (changed) {
            ((ServiceContext) manager.owner).getConfigStore().onInstanceIdChanged();
        }
    }

    /**
     * Kind 21: first is the new interceptor and second the dynamite service, whose manager
     * receives it. Setting the same interceptor again, or setting one when none exists, passes;
     * replacing a different existing interceptor fails the state check.
     */
    private final void setEventInterceptor() {
        MeasurementManager manager = ((AppMeasurementDynamiteService) this.second).c.manager;
        ServiceContext.checkServiceInitialized(manager);
        io.sentry.clientreport.d_2 interceptor = (io.sentry.clientreport.d_2) this.first;
        manager.checkOnWorkerThread();
        manager.ensureStarted();

        io.sentry.clientreport.d_2 current = manager.eventInterceptor;
        if (interceptor != current) {
            Assertions.checkState("EventInterceptor already set.", current == null);
        }

        manager.eventInterceptor = interceptor;
    }

    /**
     * Kind 22: second is the manager and first the receiver. A session id is delivered only when
     * the session-id flag is on, analytics-storage consent is granted, the session has not expired
     * at the current wall-clock time, and the stored id is non-zero.
     */
    private final void fetchSessionId() {
        MeasurementManager manager = (MeasurementManager) this.second;
        CommandBase helper = manager.sessionHelper();
        t4_2.r.get();

        ServiceContext helperOwner = (ServiceContext) helper.owner;
        Long sessionId;
        if (helperOwner.config.isEnabled(null, FlagDefaults.SESSION_ID_ENABLED)) {
            if (!helper.prefs().getConsent().isGranted(ConsentKind.ANALYTICS_STORAGE)) {
                helper.logger().warning.log("Analytics storage consent denied; will not get session id");
                sessionId = null;
            } else {
                PreferenceStore helperPrefs = helper.prefs();
                if (!helperPrefs.isSessionExpired(System.currentTimeMillis()) && helper.prefs().sessionIdStore.get() != 0L) {
                    sessionId = helper.prefs().sessionIdStore.get();
                } else {
                    sessionId = null;
                }
            }
        } else {
            helper.logger().warning.log("getSessionId has been disabled.");
            sessionId = null;
        }

        ServiceContext owner = (ServiceContext) manager.owner;
        com.google.android.gms.internal.measurement.U_2 receiver = (com.google.android.gms.internal.measurement.U_2) this.first;
        // A found id goes to the receiver through utils; every other outcome passes null to the
        // receiver, and a RemoteException from that is logged.
        if (sessionId != null) {
            LocaleInfo utils = owner.utils;
            ServiceContext.checkNotNull(utils);
            utils.deliverLong(receiver, sessionId);
            return;
        }

        try {
            receiver.f(null);
        } catch (RemoteException e) {
            MeasurementLogger logger = owner.logger;
            ServiceContext.checkInitialized(logger);
            logger.error.logArg(e, "getSessionId failed with exception");
        }
    }

    /**
     * Kind 24: first is the proposed DMA settings and second the manager. A proposal with a source
     * number lower than or equal to the stored one replaces it. For example, stored 30 and
     * proposed -10 is saved, while stored -10 and proposed 30 is ignored with a log.
     */
    private final void applyConsentSettings() {
        CommandBase manager = (MeasurementManager) this.second;
        PreferenceStore prefs = manager.prefs();
        prefs.checkOnWorkerThread();
        prefs.checkOnWorkerThread();

        ConsentSettings stored = ConsentSettings.parse(prefs.getPrefs().getString("dma_consent_settings", null));
        ConsentSettings proposed = (ConsentSettings) this.first;
        int storedSource = stored.source;
        ConsentType defaultConsent = ConsentType.DEFAULT;
        int proposedSource = proposed.source;
        if (proposedSource <= storedSource) {
            SharedPreferences.Editor editor = prefs.getPrefs().edit();
            // The serialized form is saved as is, and the event service then refreshes consent so
            // the service sees the new settings.
            editor.putString("dma_consent_settings", proposed.serialized);
            editor.apply();
            ((ServiceContext) manager.owner).getEventService().refreshConsent(false);
            return;
        }

        MeasurementLogger logger = manager.logger();
        Integer source = proposedSource;
        logger.info.logArg(source, "Lower precedence consent source ignored, proposed source");
    }

    /**
     * Kind 25: second is the event client and first the screen, which may be null. With no service
     * bound, nothing is sent and an error is logged.
     */
    private final void sendScreenView() {
        EventInfo client = (EventInfo) this.second;

        ServiceCompat remoteService = client.service;
        if (remoteService == null) {
            client.logger().error.log("Failed to send current screen to service");
            return;
        }

        try {
            ScreenInfo screen = (ScreenInfo) this.first;
            if (screen == null) {
                // A null screen is sent as id 0 with null name and class, together with the app
                // package.
                remoteService.setCurrentScreen(0L, null, null, ((ServiceContext) client.owner).context.getPackageName());
            } else {
                remoteService.setCurrentScreen(screen.id, screen.name, screen.className,
                        ((ServiceContext) client.owner).context.getPackageName());
            }

            // Called only after a successful send; a RemoteException skips it and is logged.
            client.onScreenSent();
        } catch (RemoteException e) {
            client.logger().error.logArg(e, "Failed to send current screen to the service");
        }
    }

    /**
     * Kind 26: second holds the connection whose client lost its service, and first is the
     * component name used in the log. A repeat disconnect finds service already null and does
     * nothing, so only one reconnect starts.
     */
    private final void onServiceDisconnected() {
        EventInfo client = ((ServiceConnectionHolder) this.second).client;

        client.checkOnWorkerThread();
        if (client.service != null) {
            client.service = null;
            client.logger().verbose.logArg((ComponentName) this.first, "Disconnected from device MeasurementService");
            client.checkOnWorkerThread();
            client.reconnect();
        }
    }

    /**
     * Kind 27: first is the core and second the runnable to queue. The list is created on first
     * use, and every queued runnable is processed right after it is added.
     */
    private final void registerPendingListener() {
        MeasurementServiceCore core = (MeasurementServiceCore) this.first;
        core.ensureInitialized();

        core.scheduler().checkOnWorkerThread();
        if (core.pendingTasks == null) {
            core.pendingTasks = new ArrayList<>();
        }
        core.pendingTasks.add((Runnable) this.second);

        core.processPendingTasks();
    }

    /**
     * Kind 28: first is the finished job and second the tracker. A canceled job cancels the
     * completion without running the continuation.
     */
    private final void executeAndDeliver() {
        DataCollectionTracker tracker = (DataCollectionTracker) this.second;
        Job job = (Job) this.first;
        if (job.canceled) {
            tracker.completion.setCanceled();
            return;
        }

        Object result;
        try {
            result = tracker.continuation.then(job);
        } catch (JobExecutionException e) {
            // A JobExecutionException is unwrapped when its cause is an Exception, so the
            // completion gets the real failure; otherwise the wrapper itself is reported.
            if (e.getCause() instanceof Exception) {
                tracker.completion.setException((Exception) e.getCause());
                return;
            }

            tracker.completion.setException(e);
            return;
        } catch (Exception e) {
            tracker.completion.setException(e);
            return;
        }

        // Reached only when the continuation returned without throwing; a null result is delivered
        // as is.
        tracker.completion.setResult(result);
    }

    /**
     * Serial worker loop for kind 12. Under the queue lock it claims the helper by setting
     * RUNNING, and returns at once if another worker already holds it, so only one drainer runs
     * per helper. Each task is polled under the lock but run outside it, so new work can be queued
     * meanwhile.
     */
    public void drainRunnables() {
        boolean interrupted = false;
        boolean started = false;
        try {
            while (true) {
                synchronized (((TaskRunnableHelper) this.second).queue) {
                    if (!started) {
                        TaskRunnableHelper worker = (TaskRunnableHelper) this.second;
                        if (worker.workerState == WorkerState.RUNNING) {
                            return;
                        }

                        // Each claim adds one to the run count, once per drain and not once per
                        // task.
                        worker.workerRunCount += 1L;
                        worker.workerState = WorkerState.RUNNING;
                        started = true;
                    }

                    // The current task stays in first so toString can show it. IDLE is set under
                    // the same lock as the empty poll, so a task queued after this sees an idle
                    // worker.
                    if ((this.first = (Runnable) ((TaskRunnableHelper) this.second).queue.poll()) == null) {
                        ((TaskRunnableHelper) this.second).workerState = WorkerState.IDLE;
                        return;
                    }
                }

                // Thread.interrupted clears the interrupt before each task, so a task never sees
                // an earlier interrupt; any interrupt seen is restored when the loop ends.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.first).run();
                } catch (RuntimeException e) {
                    // A RuntimeException from one task is logged and the loop goes on; an Error
                    // escapes to the kind 12 branch of run.
                    TaskRunnableHelper.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.first, e);
                } finally {
                    this.first = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each case casts first and second to the types its constructor call gave; a wrong pairing
     * fails with ClassCastException here.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0: after trigger registration completes, every outcome clears
            // triggerRegistrationActive and calls registerPendingTriggers, so queued triggers keep
            // moving after a failure; failures log the throwable or the ExecutionException cause.
            case 0: {
                E0_2 callback = (E0_2) this.second;
                MeasurementManager manager = (MeasurementManager) callback.r;
                TaskAwaiter future = (TaskAwaiter) this.first;
                try {
                    io.sentry.config.a_2.C(future);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    manager.checkOnWorkerThread();
                    manager.triggerRegistrationActive = false;
                    manager.registerPendingTriggers();
                    manager.logger().error.logArg(cause, "registerTriggerAsync failed with throwable");
                    return;
                } catch (RuntimeException e) {
                    manager.checkOnWorkerThread();
                    manager.triggerRegistrationActive = false;
                    manager.registerPendingTriggers();
                    manager.logger().error.logArg(e, "registerTriggerAsync failed with throwable");
                    return;
                } catch (Error e) {
                    manager.checkOnWorkerThread();
                    manager.triggerRegistrationActive = false;
                    manager.registerPendingTriggers();
                    manager.logger().error.logArg(e, "registerTriggerAsync failed with throwable");
                    return;
                }

                manager.checkOnWorkerThread();
                manager.triggerRegistrationActive = false;
                manager.registerPendingTriggers();
                MeasurementLogger logger = manager.logger();
                TimedLabel trigger = (TimedLabel) callback.c;
                // The success log uses the trigger held by the callback.
                logger.debug.logArg(trigger.uri, "registerTriggerAsync ran. uri");
                return;
            }
            case 1: {
                ((ValueSupplier) this.first).currentlyRecreatingToken = this.second;
                return;
            }
            case 2: {
                Application application = (Application) this.first;
                ValueSupplier lifecycleCallbacks = (ValueSupplier) this.second;
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                return;
            }
            // Kind 3: first is the activity thread and second the token. The method that takes a
            // reason string is preferred when present; otherwise the older two-argument method is
            // invoked.
            case 3: {
                try {
                    Method performStopWithReason = BundleData.performStopWithReason;
                    Object token = this.second;
                    Object activityThread = this.first;
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    BundleData.performStop.invoke(activityThread, token, Boolean.FALSE);
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other failures are logged. An exception thrown inside the invoked
                    // method arrives wrapped in InvocationTargetException and so lands in the
                    // Throwable branch.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    io.sentry.android.core.t_2.d("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }

                return;
            }
            case 4: {
                // Kind 4: a null callback in the reference means nobody is waiting, and the
                // typeface is dropped.
                TypefaceCallback typefaceCallback = (TypefaceCallback) ((CallbackRef) this.first).callback;
                if (typefaceCallback != null) {
                    typefaceCallback.onTypefaceRetrieved((Typeface) this.second);
                }

                return;
            }
            case 5: {
                ((ValueConsumer) this.first).accept(this.second);
                return;
            }
            // Kind 6: first is the loaded result list, possibly null, and second the history
            // fragment. Pending expire callbacks on current items are removed first, so none fires
            // against an item that is about to be dropped.
            case 6: {
                List results = (List) this.first;
                Objects.toString(results);

                HistoryFragment fragment = (HistoryFragment) this.second;
                HistoryAdapter adapter = fragment.adapter;
                ArrayList items = adapter.items;

                for (ResultItem item : (ArrayList<ResultItem>) items) {
                    Handler handler = item.handler;
                    if (handler != null) {
                        ExpireTask pending = item.pendingRunnable;
                        if (pending != null) {
                            handler.removeCallbacks(pending);
                        }
                    }
                }

                // The adapter reports the old range as removed and then the new count as inserted.
                // For example, 5 old and 3 new results give removed (0, 5) and then inserted (3).
                if (results != null) {
                    int oldSize = items.size();
                    int newSize = results.size();
                    items.clear();
                    ItemNotifier notifier = adapter.notifier;
                    notifier.notifyRemoved(0, oldSize);
                    for (TestRecord record : (List<TestRecord>) results) {
                        items.add(new ResultItem(record, true));
                    }
                    notifier.notifyInserted(newSize);
                }
                // A null list leaves the cleared-out items untouched and skips the summary and
                // visibility updates.
                if (results == null) {
                    return;
                }

                long dataUsed = 0L;
                for (TestRecord record : (List<TestRecord>) results) {
                    dataUsed += record.dataUsed;
                }

                Object[] formatArgs = new Object[2];
                // Bytes are converted to decimal megabytes with whole-number division. For
                // example, records of 1,500,000, 2,000,000 and 700,000 bytes total 4,200,000,
                // which shows as 4 MB.
                long megabytes = dataUsed / 1000L / 1000L;
                Locale locale = Locale.US;
                String summary = results.size() + " Results | " + megabytes + " MB of data used";
                // The English fallback summary is used when getString throws
                // IllegalStateException, as a fragment not attached to a context does.
                try {
                    String format = fragment.getString(R.string.history_summary);
                    formatArgs[0] = results.size();
                    formatArgs[1] = megabytes;
                    summary = String.format(format, formatArgs);
                } catch (IllegalStateException e) {
                    AppMeasurementState.logException(e, "HistoryFragment");
                }
                fragment.summaryText.setText(summary);

                boolean empty = results.isEmpty();
                // The list and the summary are shown only when there are results, and the empty
                // view only when there are none.
                fragment.resultsList.setVisibility(empty ? View.GONE : View.VISIBLE);
                fragment.summaryText.setVisibility(empty ? View.GONE : View.VISIBLE);
                boolean stillEmpty = results.isEmpty();
                fragment.emptyView.setVisibility(!stillEmpty ? View.GONE : View.VISIBLE);
                return;
            }
            case 7: {
                // Runs up to 16 queued tasks, then hands the rest back to the dispatcher.
                TaskLimiter limiter;
                int ranTasks = 0;
                do {
                    try {
                        ((Runnable) this.first).run();
                    } catch (Throwable e) {
                        CoroutineExceptions.handle(e, EmptyCoroutineContext.INSTANCE);
                    }

                    // The next task is fetched only after the current one has run. With 20 queued
                    // tasks, 16 run here and the 17th is already stored in first when this
                    // runnable is dispatched again.
                    limiter = (TaskLimiter) this.second;
                    Runnable next = limiter.nextTask();
                    if (next == null) {
                        return;
                    }
                    this.first = next;
                } while (++ranTasks < 16);

                // The limiter's dispatcher runs this same object later, which lets other work run
                // between batches of 16.
                BaseDispatcher dispatcher = limiter.dispatcher;
                dispatcher.dispatch(limiter, this);
                return;
            }
            // Kind 8: first is the connection status and second the client handler. If the client
            // has been removed from the manager, the result is ignored.
            case 8: {
                ClientConnectionHandler handler = (ClientConnectionHandler) this.second;
                ClientConnection connection = (ClientConnection) ((ApiManager) handler.manager).clients.get((ApiKey) handler.apiKey);
                if (connection != null) {
                    ConnectionStatus status = (ConnectionStatus) this.first;
                    if (status.code == 0) {
                        // A zero status marks the service broker as bound. Clients that need
                        // sign-in wait for an account accessor, which kind 10 stores; other
                        // clients fetch the remote service at once with their default scopes.
                        handler.serviceBrokerBound = true;
                        ApiClientBase client = (ApiClientBase) handler.client;
                        if (client.requiresSignIn()) {
                            if (handler.serviceBrokerBound) {
                                AccountAccessor accessor = (AccountAccessor) handler.accountAccessor;
                                if (accessor != null) {
                                    client.getRemoteService(accessor, (Set) handler.scopes);
                                }
                            }
                        } else {
                            try {
                                client.getRemoteService(null, client.defaultScopes());
                            } catch (SecurityException e) {
                                io.sentry.android.core.t_2.d("GoogleApiManager", "Failed to get service from broker. ", e);
                                client.disconnectWithReason("Failed to get service from broker.");
                                connection.onFailed(new ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        connection.onFailed(status, null);
                    }
                }

                return;
            }
            case 9: {
                ResultHolder holder = (ResultHolder) this.first;
                ResultSink sink = (ResultSink) this.second;
                PendingResult result = (PendingResult) holder.result;
                if (result != null) {
                    sink.deliver(result);
                }

                return;
            }
            // Kind 10: first is the sign-in response and second the sign-in handler. A successful
            // sign-in still fails when the resolve-account status is non-zero. The sign-in client
            // is disconnected on every path.
            case 10: {
                SignInResponse response = (SignInResponse) this.first;
                ConnectionStatus status = response.status;
                boolean succeeded = status.code == 0;
                SignInHandler signInHandler = (SignInHandler) this.second;
                if (succeeded) {
                    ResolveAccountResult resolved = response.resolveResponse;
                    Assertions.checkNotNull(resolved);
                    ConnectionStatus resolveStatus = resolved.status;
                    if (resolveStatus.code != 0) {
                        String statusText = String.valueOf(resolveStatus);
                        Exception trace = new Exception();
                        io.sentry.android.core.t_2.u("SignInCoordinator",
                                "Sign-in succeeded with resolve account failure: ".concat(statusText), trace);
                        signInHandler.callbacks.reportFailure(resolveStatus);
                        signInHandler.client.disconnect();
                        return;
                    }

                    ClientConnectionHandler callbacks = signInHandler.callbacks;
                    IBinder binder = resolved.accountAccessorBinder;
                    AccountAccessor accessor = null;
                    // A binder from this process yields its local accessor; one from another
                    // process is wrapped in a proxy for the same interface name.
                    if (binder != null) {
                        int marker = AccountAccessorStub.TYPE_MARKER;
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof AccountAccessor) {
                            accessor = (AccountAccessor) localInterface;
                        } else {
                            accessor = new AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                        }
                    }

                    Set scopes;
                    // The accessor and scopes are stored on the connection callbacks; the remote
                    // service is requested now only if the broker is already bound, and otherwise
                    // kind 8 requests it when binding completes.
                    if (accessor != null && (scopes = signInHandler.scopes) != null) {
                        callbacks.accountAccessor = accessor;
                        callbacks.scopes = scopes;
                        if (callbacks.serviceBrokerBound) {
                            ((ApiClientBase) callbacks.client).getRemoteService(accessor, scopes);
                        }
                    } else {
                        // A missing accessor or missing scopes count as failure with status 4.
                        io.sentry.android.core.t_2.u("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        callbacks.reportFailure(new ConnectionStatus(4));
                    }
                } else {
                    signInHandler.callbacks.reportFailure(status);
                }

                signInHandler.client.disconnect();
                return;
            }
            // Kind 11: first is the probe and second the tester. The loop takes samples until the
            // thread is interrupted, the tester is stopped, or sampleCount samples are done.
            case 11: {
                EventParam[] threadParams = new EventParam[1];
                String threadName = Thread.currentThread().getName();
                threadParams[0] = new EventParam(threadName, "THREAD_NAME");
                ((LatencyTester) this.second).emitEvent("THREAD_STARTED", threadParams);
                int completed = 0;
                while (!Thread.currentThread().isInterrupted() && !((LatencyTester) this.second).stopped) {
                    LatencyTester tester = (LatencyTester) this.second;
                    if (completed >= tester.sampleCount) {
                        break;
                    }
                    String address = ((SpeedProbe) this.first).target.url;
                    URL url;
                    try {
                        url = new URL(address);
                    } catch (MalformedURLException e) {
                        tester.reportError(e);
                        url = null;
                    } catch (Exception e) {
                        tester.reportError(e);
                        url = null;
                    }

                    // Only an https URL uses a raw socket. Every other URL, and an address that
                    // failed to parse, goes to the HTTP branch, where the failure is met again and
                    // reported.
                    boolean secure = url != null && url.getProtocol().equals("https");
                    O1_2 connectionTracker = tester.connectionTracker;
                    long latency = -1L;
                    if (secure) {
                        // For https targets only the TCP connect time is measured.
                        Socket socket = new Socket();
                        try {
                            // The tracker calls bracket each attempt, and the closing call is in
                            // finally so it runs on every path.
                            connectionTracker.r(Thread.currentThread());
                            URL socketUrl = new URL(address);
                            long start = SystemClock.elapsedRealtimeNanos();
                            socket.connect(new InetSocketAddress(socketUrl.getHost(), LatencyTester.portOf(socketUrl)));
                            long end = SystemClock.elapsedRealtimeNanos();
                            latency = end - start;
                        } catch (MalformedURLException e) {
                            tester.reportError(e);
                        } catch (UnknownHostException e) {
                            tester.reportError(e);
                        } catch (IllegalArgumentException e) {
                            tester.reportError(e);
                        } catch (IllegalBlockingModeException e) {
                            tester.reportError(e);
                        } catch (SecurityException e) {
                            tester.reportError(e);
                        } catch (IOException e) {
                            tester.reportError(e);
                        } catch (Exception e) {
                            tester.reportError(e);
                        } finally {
                            connectionTracker.L(Thread.currentThread());
                            try {
                                socket.close();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        HttpURLConnection connection = null;
                        try {
                            connectionTracker.r(Thread.currentThread());
                            connection = tester.openConnection(address);
                            long start = SystemClock.elapsedRealtimeNanos();
                            connection.connect();
                            long end = SystemClock.elapsedRealtimeNanos();
                            // HTTP latency counts only when a response code other than -1 comes
                            // back; otherwise it stays -1.
                            latency = connection.getResponseCode() != -1 ? end - start : -1L;
                        } catch (IOException e) {
                            tester.reportError(e);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            tester.reportError(e);
                        } catch (IllegalArgumentException e) {
                            tester.reportError(e);
                        } catch (IllegalStateException e) {
                            tester.reportError(e);
                        } catch (Exception e) {
                            tester.reportError(e);
                        } finally {
                            connectionTracker.L(Thread.currentThread());
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }

                    // Nanoseconds become milliseconds. For example, 12,500,000 ns gives 12.5 ms,
                    // and a failed attempt's -1 gives -0.000001.
                    float latencyMs = latency / 1E06F;
                    SpeedProbe probe = (SpeedProbe) this.first;
                    String targetName = probe.target.name;
                    Float sample = latencyMs;
                    // A sample is added on every pass, failed attempts included, so the count of
                    // samples equals completed.
                    probe.samples.add(sample);
                    completed++;
                    ((LatencyTester) this.second).notifyProgress();
                    io.sentry.config.a_2.h0(((LatencyTester) this.second).sampleDelay);
                }

                LatencyTester tester = (LatencyTester) this.second;
                // finishTest runs only when every sample was taken and the tester was not stopped.
                // The thread-finished event and the phase completion run on every path.
                if (completed == tester.sampleCount && !tester.stopped) {
                    LatencyTester.finishTest((LatencyTester) this.second);
                }

                ((LatencyTester) this.second).emitEvent("THREAD_FINISHED", threadParams);
                ((LatencyTester) this.second).complete(TestPhase.LATENCY);
                return;
            }
            // Kind 12: an Error from the drain loop would leave the helper stuck in RUNNING and
            // block later drains, so the state is set back to IDLE under the lock before the Error
            // is rethrown.
            case 12: {
                try {
                    this.drainRunnables();
                    return;
                } catch (Error e) {
                    synchronized (((TaskRunnableHelper) this.second).queue) {
                        ((TaskRunnableHelper) this.second).workerState = WorkerState.IDLE;
                    }

                    throw e;
                }
            }
            // Kind 13: first is the name and second the worker. Thread.interrupted clears the
            // flag, so the second check sees only an interrupt that arrived during resolve. For
            // example, an earlier interrupt skips resolve but still allows complete.
            case 13: {
                boolean interrupted = Thread.interrupted();
                String name = (String) this.first;
                ResolveWorker worker = (ResolveWorker) this.second;
                if (!interrupted) {
                    worker.resolve(name);
                }

                if (!Thread.interrupted()) {
                    worker.complete(name);
                }

                return;
            }
            // Kind 14: second is the swipe controller and first the recover animation. Nothing
            // happens when the recycler view is null or its G field is false, when the animation
            // was overridden, or when the holder no longer has an adapter position (-1).
            case 14: {
                SwipeController controller = (SwipeController) this.second;
                RecyclerView recyclerView = controller.recyclerView;
                if (recyclerView != null && recyclerView.G) {
                    RecoverAnimation animation = (RecoverAnimation) this.first;
                    if (!animation.overridden) {
                        ItemHolder holder = animation.viewHolder;
                        if (holder.getAdapterPosition() != -1) {
                            ItemAnimatorBase itemAnimator = controller.recyclerView.getItemAnimator();
                            if (itemAnimator == null || !itemAnimator.isRunning()) {
                                ArrayList animations = controller.recoverAnimations;
                                int size = animations.size();
                                int index = 0;
                                // The item is removed only once every recover animation has ended
                                // and no item animation is running; otherwise the loop breaks and
                                // this runnable is posted again to retry.
                                while (true) {
                                    if (index >= size) {
                                        // No recover animation is running: remove the swiped result.
                                        SwipeCallback callback = controller.callback;
                                        int position = holder.getAdapterPosition();
                                        HistoryAdapter adapter = callback.adapter;
                                        ArrayList items = adapter.items;
                                        // position comes from the holder, so it matches the
                                        // adapter's current order even after earlier removals.
                                        ResultItem item = (ResultItem) items.get(position);
                                        TestRecord record = item.result;
                                        Handler handler = item.handler;
                                        if (handler != null) {
                                            ExpireTask pending = item.pendingRunnable;
                                            if (pending != null) {
                                                handler.removeCallbacks(pending);
                                            }
                                        }

                                        // The item is removed from memory and the adapter is
                                        // notified before the database delete, so the list updates
                                        // at once.
                                        items.remove(position);
                                        adapter.notifier.notifyRemoved(position, 1);
                                        HistoryListener listener = adapter.listener;
                                        if (listener != null) {
                                            MainActivity activity = (MainActivity) listener;
                                            // The stats screen, when present, has its stats
                                            // cleared by a coroutine job on the view model's
                                            // scope, and is then reloaded.
                                            StatsScreen statsScreen = activity.statsScreen;
                                            if (statsScreen != null) {
                                                MapAndStatsViewModel viewModel = statsScreen.viewModel();
                                                CoroutineLauncher.launch(androidx.lifecycle.M_2.g(viewModel), new ClearStatsJob(viewModel, null));
                                                viewModel.reload();
                                            }

                                            Fragment fragment = activity.historyFragment;
                                            if (fragment != null) {
                                                SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                                                N_2 span = null;
                                                // A child span is opened only when a parent span
                                                // exists; each span call below is guarded by a null
                                                // check.
                                                N_2 parentSpan = M0_2.d();
                                                if (parentSpan != null) {
                                                    span = parentSpan.s("db.sql.room",
                                                            "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
                                                }

                                                DatabaseBase database = dao.database;
                                                database.assertNotMainThread();
                                                // The delete runs in a transaction and is marked
                                                // successful only after the statement has executed;
                                                // endTransaction in finally commits or rolls back.
                                                database.beginTransaction();
                                                try {
                                                    SharedStatement deleteStatement = dao.deleteStatement;
                                                    // The shared statement is always released, even when
                                                    // binding or executing throws, so later deletes can
                                                    // acquire it.
                                                    BoundStatement statement = deleteStatement.acquire();
                                                    try {
                                                        statement.bindString(1, record.id);
                                                        statement.executeUpdateDelete();
                                                    } finally {
                                                        deleteStatement.release(statement);
                                                    }

                                                    database.setTransactionSuccessful();
                                                    if (span != null) {
                                                        span.a(I1_2.OK);
                                                    }
                                                } finally {
                                                    database.endTransaction();
                                                    if (span != null) {
                                                        span.u();
                                                    }
                                                }

                                                // The history list is reloaded after the delete,
                                                // which sends the fragment back through the kind 6
                                                // update.
                                                activity.historyFragment.refreshHistory();
                                                return;
                                            }
                                        }

                                        return;
                                    }
                                    if (!((RecoverAnimation) animations.get(index)).ended) {
                                        break;
                                    }
                                    index++;
                                }
                            }

                            controller.recyclerView.post(this);
                        }
                    }
                }

                return;
            }
            // Kind 15: first is the component host and second the delayed runnable. On the main
            // thread this object is posted to the host's scheduler, so fire runs off the main
            // thread.
            case 15: {
                ((ComponentHost) this.first).prepare();
                if (ThreadChecks.isMainThread()) {
                    ((ComponentHost) this.first).scheduler().post(this);
                } else {
                    // scheduledAt is cleared before firing, so a second run, or a delay already
                    // cleared elsewhere, does not fire again.
                    boolean wasScheduled = ((DelayedRunnable) this.second).scheduledAt != 0L;
                    ((DelayedRunnable) this.second).scheduledAt = 0L;
                    if (wasScheduled) {
                        ((DelayedRunnable) this.second).fire();
                    }
                }

                return;
            }
            // Kind 16: second is the referrer request and first the service binder. The request
            // bundle carries only the package name, and must be sent on the worker thread.
            case 16: {
                ReferrerRequest request = (ReferrerRequest) this.second;
                ConsentCounter reporter = request.reporter;
                ServiceContext reporterService = reporter.service;
                TaskExecutor scheduler = reporterService.scheduler;
                ServiceContext.checkInitialized(scheduler);
                scheduler.checkOnWorkerThread();

                J referrerService = (J) this.first;
                MeasurementLogger logger = reporterService.logger;
                Bundle requestBundle = new Bundle();
                requestBundle.putString("package_name", request.packageName);
                try {
                    com.google.android.gms.internal.measurement.F_2 binderProxy = (L_2) referrerService;
                    Parcel data = binderProxy.a();
                    H_2.c(data, requestBundle);
                    Parcel reply = binderProxy.G(1, data);
                    Bundle responseBundle = (Bundle) H_2.a(reply, Bundle.CREATOR);
                    reply.recycle();
                    // A null reply and any exception are only logged; neither is passed back to
                    // the request.
                    if (responseBundle == null) {
                        ServiceContext.checkInitialized(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    ServiceContext.checkInitialized(logger);
                    String message = e.getMessage();
                    logger.error.logArg(message, "Exception occurred while retrieving the Install Referrer");
                }

                TaskExecutor reporterScheduler = reporter.service.scheduler;
                ServiceContext.checkInitialized(reporterScheduler);
                reporterScheduler.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 17: {
                this.initializeMeasurement();
                return;
            }
            // Kind 18: first is the user-property entry and second the binder. A null value clears
            // the property and a non-null value sets it; an entry whose app id is not found is
            // ignored.
            case 18: {
                ServiceBinder binder = (ServiceBinder) this.second;
                binder.core.ensureInitialized();
                UserPropertyEntry entry = (UserPropertyEntry) this.first;
                Object value = entry.property.getValue();
                MeasurementServiceCore core = binder.core;
                if (value == null) {
                    String appId = entry.appId;
                    Assertions.checkNotNull(appId);
                    ScheduledTask app = core.findApp(appId);
                    if (app != null) {
                        core.clearProperty(entry, app);
                    }
                } else {
                    String appId = entry.appId;
                    Assertions.checkNotNull(appId);
                    ScheduledTask app = core.findApp(appId);
                    if (app != null) {
                        core.setProperty(entry, app);
                    }
                }

                return;
            }
            // Kind 19: first is the manager and second the trigger list; nothing is queued below
            // API level 30.
            case 19: {
                MeasurementManager manager = (MeasurementManager) this.first;
                manager.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= 30) {
                    SparseArray timestamps = manager.prefs().getTriggerTimestamps();
                    for (TimedLabel trigger : (List<TimedLabel>) this.second) {
                        // A trigger is skipped when its source already has a stored timestamp at
                        // or after its own. For example, with 100 stored for a source, a trigger
                        // at 90 is skipped and one at 120 is queued.
                        if (timestamps.contains(trigger.source) && (Long) timestamps.get(trigger.source) >= trigger.timestamp) {
                            continue;
                        }
                        manager.pendingTriggers().add(trigger);
                    }
                    // Pending triggers are registered once, after the whole list has been
                    // filtered.
                    manager.registerPendingTriggers();
                }

                return;
            }
            case 20: {
                this.updateInstanceId();
                return;
            }
            case 21: {
                this.setEventInterceptor();
                return;
            }
            case 22: {
                this.fetchSessionId();
                return;
            }
            case 23: {
                ((MeasurementManager) this.second).setMeasurementEnabled((Boolean) this.first, true);
                return;
            }
            case 24: {
                this.applyConsentSettings();
                return;
            }
            case 25: {
                this.sendScreenView();
                return;
            }
            case 26: {
                this.onServiceDisconnected();
                return;
            }
            case 27: {
                this.registerPendingListener();
                return;
            }
            case 28: {
                this.executeAndDeliver();
                return;
            }
            // Any other kind runs a continuation that returns another job. Its success, failure
            // and cancel results are passed to the same tracker through the immediate executor.
            default: {
                DataCollectionTracker tracker = (DataCollectionTracker) this.second;
                Job next;
                try {
                    next = (Job) tracker.continuation.then((Job) this.first);
                } catch (JobExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        tracker.completion.setException((Exception) e.getCause());
                        return;
                    }

                    tracker.completion.setException(e);
                    return;
                } catch (Exception e) {
                    tracker.completion.setException(e);
                    return;
                }

                // A null job from the continuation fails the tracker with a NullPointerException,
                // so the chain still finishes.
                if (next == null) {
                    tracker.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    InlineExecutor executor = JobExecutors.IMMEDIATE;
                    next.addSuccessListener(executor, tracker);
                    next.addFailureListener(executor, tracker);
                    next.addCancelListener(executor, tracker);
                }
                return;
            }
        }
    }

    /**
     * Readable forms exist only for kinds 0 and 12; the other kinds use Object's default.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                ToStringBuilder builder = new ToStringBuilder(TaskRunnable.class.getSimpleName(), 8);
                b1_2 valueHolder = new b1_2(26, false);
                ((b1_2) builder.tail).s = valueHolder;
                builder.tail = valueHolder;
                valueHolder.r = (E0_2) this.second;
                return builder.toString();
            }
            // Shows the task that is running while the drain loop holds one in first, and
            // otherwise the worker state.
            case 12: {
                Runnable running = (Runnable) this.first;
                if (running != null) {
                    return "SequentialExecutorWorker{running=" + running + "}";
                }

                return "SequentialExecutorWorker{state=" + ((TaskRunnableHelper) this.second).workerState + "}";
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * General constructor: the slot order matches the argument order.
     */
    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The argument order is swapped: the second argument fills second and the third fills first.
     * For example, new TaskRunnable(24, manager, settings, false) gives applyConsentSettings the
     * settings in first and the manager in second.
     */
    public TaskRunnable(int kind, Object second, Object first, boolean unused) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Fixes kind 16, with the referrer service in first and the request in second; the third
     * argument is not read.
     */
    public TaskRunnable(ReferrerRequest request, J referrerService, ReferrerRequest unused) {
        this.kind = 16;
        this.first = referrerService;
        this.second = request;
    }

    /**
     * Fixes kind 12 with the worker helper in second; first stays null until the drain loop polls
     * a task.
     */
    public TaskRunnable(TaskRunnableHelper worker) {
        this.kind = 12;
        this.second = worker;
    }

    /**
     * Fixes kind 14; the controller goes in second and the animation in first, and the int is not
     * read.
     */
    public TaskRunnable(SwipeController controller, RecoverAnimation animation, int unused) {
        this.kind = 14;
        this.second = controller;
        this.first = animation;
    }
}
