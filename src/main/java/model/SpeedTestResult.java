package model;

/**
 * One stored speed test: a row of the speed_test table. Speeds are in kbit/s, latency in ms,
 * sizes in bytes; app_performance holds the per-app ratings JSON.
 */
public class SpeedTestResult {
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
}
