/*
 * The three measured quantities that thresholds and ratings are keyed on.
 */
package app.performance;

public enum MetricType {DOWNLOAD, UPLOAD, LATENCY}
