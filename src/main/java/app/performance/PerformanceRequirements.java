/*
 * Keeps one PerformanceRequirement per SpeedRating and rates a measured value against them.
 * rateSpeed walks the ratings from best to worst through getOrderedRequirements and returns the
 * first rating whose threshold the value meets, falling back to POOR.
 */
package app.performance;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerformanceRequirements {
    /**
     * Left null by the no-argument constructor until a caller assigns it; toString is the only
     * member that handles null.
     */
    public HashMap<SpeedRating, PerformanceRequirement> requirementMap;

    /**
     * Keys each element by its own rating, so a later duplicate rating replaces an earlier one. An
     * element with an unreadable "perf" is stored under a null key, and an element that is not an
     * object is logged and skipped.
     */
    public PerformanceRequirements(JSONArray jsonArray) {
        requirementMap = new HashMap();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                final PerformanceRequirement pr = new PerformanceRequirement(jsonArray.getJSONObject(i));
                requirementMap.put(pr.rating, pr);
            } catch (JSONException exception) {
                Logger.w(exception,"PerformanceRequirements");
            }
        }
    }

    public PerformanceRequirements() {
    }

    /**
     * Ratings missing from the map are skipped, and ROCKET is never checked.
     */
    public final SpeedRating rateSpeed(long value, MetricType metricType) {
        for (PerformanceRequirement performanceRequirement : getOrderedRequirements()) {
            if (performanceRequirement == null) continue;
            long threshold = performanceRequirement.getThreshold(metricType);
            // Download and upload thresholds are multiplied by 1000 when the value is under 1000.
            // Example: minDl 20 and value 500 give a threshold of 20000, so 500 fails that rating;
            // value 25000 keeps threshold 20 and passes.
            if (metricType != MetricType.LATENCY && value < 1000) {
                threshold *= 1000;
            }
            final ComparisonDirection greaterBetter;
            switch (metricType) {
                case DOWNLOAD:
                    greaterBetter = ComparisonDirection.GREATER_BETTER;
                    break;
                case UPLOAD:
                    greaterBetter = ComparisonDirection.GREATER_BETTER;
                    break;
                case LATENCY:
                    greaterBetter = ComparisonDirection.SMALLER_BETTER;
                    break;
                default:
                    greaterBetter = ComparisonDirection.SMALLER_BETTER;
                    break;
            }
            if (greaterBetter == ComparisonDirection.GREATER_BETTER) {
                if (value < threshold) continue;
                return performanceRequirement.rating;
            } else {
                // A latency of zero or less is rated POOR at once. Otherwise a latency at or under
                // the threshold passes; for example, 40 against maxLat 50 returns that rating.
                if (value <= 0) return SpeedRating.POOR;
                if (value > threshold) continue;
                return performanceRequirement.rating;
            }
        }
        return SpeedRating.POOR;
    }

    public final PerformanceRequirement getRequirement(SpeedRating awesome) {
        return requirementMap.get(awesome);
    }

    /**
     * Ordered best to worst; entries are null for ratings not in the map.
     */
    public final ArrayList<PerformanceRequirement> getOrderedRequirements() {
        ArrayList<PerformanceRequirement> orderedRequirements = new ArrayList<>();
        orderedRequirements.add(getRequirement(SpeedRating.AWESOME));
        orderedRequirements.add(getRequirement(SpeedRating.VERY_GOOD));
        orderedRequirements.add(getRequirement(SpeedRating.OK));
        orderedRequirements.add(getRequirement(SpeedRating.POOR));
        return orderedRequirements;
    }

    @Override
    public final String toString() {
        return requirementMap != null ? requirementMap.toString() : "mRequirementMap NULL";
    }

}
