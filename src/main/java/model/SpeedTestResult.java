package model;

/**
 * One stored speed test: a row of the speed_test table. Speeds are in kbit/s, latency in ms,
 * sizes in bytes; app_performance holds the per-app ratings JSON.
 */
public class SpeedTestResult {
    /**
     * The no-argument constructor leaves networkType at -1 and every other field at its Java
     * default until each field is set.
     */
    public long id;
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    public int connectionType;
    public String networkNameSim;
    public String networkName;
    public long latency;
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public String appPerformance;
    public int networkType = -1;
    public long downloadSize;
    public long uploadSize;
    /** The described place of the test, as the page's phase update sets it; not a column of the row. */
    public String locationName;

    public SpeedTestResult() {
    }

    /** A result from the SDK's report of a test so far: its time, latency, speeds and bytes moved. */
    public SpeedTestResult(engine.TestResult result) {
        // Only the time, sizes, latency and speeds are copied. Names, place, IPs and app ratings
        // stay null, and networkType stays -1.
        time = result.timestamp;
        downloadSize = result.downloadSize;
        uploadSize = result.uploadSize;
        latency = result.latency;
        downloadSpeed = result.downloadSpeed;
        uploadSpeed = result.uploadSpeed;
    }
}
