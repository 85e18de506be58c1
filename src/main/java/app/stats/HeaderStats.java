/*
 * Immutable summary of test count, distinct location count and the share of tests on cell, with
 * value-based equals, hashCode and toString.
 */
package app.stats;

public final class HeaderStats {
    public final long totalTestsCount;
    public final long totalDistinctLocationsCount;
    public final float testsOnCellPercentage;

    public HeaderStats(long totalTestsCount, long totalDistinctLocationsCount,
                       float testsOnCellPercentage) {
        this.totalTestsCount = totalTestsCount;
        this.totalDistinctLocationsCount = totalDistinctLocationsCount;
        this.testsOnCellPercentage = testsOnCellPercentage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HeaderStats)) {
            return false;
        }

        HeaderStats other = (HeaderStats) obj;

        if (totalTestsCount != other.totalTestsCount) {
            return false;
        }

        if (totalDistinctLocationsCount != other.totalDistinctLocationsCount) {
            return false;
        }

        // Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f, unlike ==.
        return Float.compare(testsOnCellPercentage, other.testsOnCellPercentage) == 0;
    }

    @Override
    public final int hashCode() {
        // Computes (h(totalTests) * 31 + h(distinctLocations)) * 31 + h(percentage);
        // Float.hashCode draws on the same float bits that Float.compare checks, so objects that
        // are equal hash alike.
        int hash = Long.hashCode(totalTestsCount) * 31;
        hash = 31 * (hash + Long.hashCode(totalDistinctLocationsCount));
        hash = Float.hashCode(testsOnCellPercentage) + hash;
        return hash;
    }

    @Override
    public final String toString() {
        return "HeaderStats(" +
            "totalTestsCount=" + totalTestsCount + ", " +
            "totalDistinctLocationsCount=" + totalDistinctLocationsCount + ", " +
            "testsOnCellPercentage=" + testsOnCellPercentage +
            ")";
    }
}
