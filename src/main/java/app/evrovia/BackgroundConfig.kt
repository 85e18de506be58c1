package app.evrovia

/**
 * Background configuration class.
 */
data class BackgroundConfig(
    /** regex for 5G NR state values */
    val regexNrState: String,
    /** whether to enable the IP address collection */
    val ipCollectionEnabled: Boolean,
    /** URL endpoint to call to get the IP address */
    val ipLookupUrl: String,
    /** maximum number of reports to upload in a single upload */
    val maxReportsPerUpload: Int,
    val targetDtDeltaInterval: Int,
    /** method to determine how to handle cellInfo */
    val cellInfoUpdaterMethod: Int,
    /** time (ms) after which a collected IP address is no longer fresh */
    val ipFreshnessTimeMs: Long,
    /** maximum time (ms) to store results */
    val storeResultsForMaxMs: Long,
    /** whether to enable wifi identity collection */
    val wifiIdentityCollectionEnabled: Boolean,
    /** whether to use telephony callback for API 31+ */
    val useTelephonyCallbackForApi31Plus: Boolean,
    /** whether to enable connection tracking */
    val connectionTrackingEnabled: Boolean,
    /** Which method to use to determine whether the device is in mmWave 5G or not. */
    val mmwaveDetectionMethod: Int,
    /** whether to use a custom thread factory for logging threads */
    val loggingThreadFactoryEnabled: Boolean,
    /** whether to use the FLAG_UPDATE_CURRENT Intent flag to cancel alarms Intents */
    val useFlagUpdateCurrentToCancelAlarms: Boolean,
    /** whether to track Nr status changes within a connection */
    val connectionTrackingNrStatusEnabled: Boolean,
    /** whether to track the last task time within a connection */
    val connectionLastTaskTimeEnabled: Boolean,
    /** version of crash catcher to use */
    val crashCatcherVersion: Int,
    /** whether to encrypt payloads */
    val payloadEncryptionEnabled: Boolean,
    /** Method number to use to detect the DATA SIM */
    val dataSimDetectionMethod: Int,
    /** List of devices that should be excluded from sentry reporting. */
    val devicesExcludedFromSentryLogging: List<Any>,
    /** whether to monitor the isConnected field */
    val monitorIsConnectedField: Boolean,
    /** whether to monitor the network state */
    val monitorNetworkState: Boolean
)
