/*
 * Plain mutable holder of five long counters and times, with no logic.
 */
package app.analytics;

public final class SessionCounters {

    public long count;

    public long errorCount;

    public long byteCount;

    public long startTime;

    public long endTime;
}
