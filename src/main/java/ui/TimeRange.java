/*
 * Fixed time spans in milliseconds, each built from an earlier constant, starting at one hour of
 * 3,600,000 ms.
 */
package ui;

public enum TimeRange {
    HOUR(3600000),
    DAY((HOUR.getLengthMillis() * 24) + 0),
    WEEK((DAY.getLengthMillis() * 7) + 0),
    MONTH((DAY.getLengthMillis() * 31) + 0),
    THREE_MONTHS((MONTH.getLengthMillis() * 3) + 0),
    /**
     * MONTH counts 31 days, so ALL_TIME is 600 such months, or 1,607,040,000,000 ms; the long
     * getter keeps these products from overflowing an int.
     */
    ALL_TIME((600 * MONTH.getLengthMillis()) + 0);

    private long mLengthMillis;

    TimeRange(long lengthMillis) {
        this.mLengthMillis = lengthMillis;
    }

    public long getLengthMillis() {
        return this.mLengthMillis;
    }
}
