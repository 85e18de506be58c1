/*
 * One threshold set for a single rating: the highest latency allowed and the lowest download and
 * upload required, read from a JSON object or filled in directly by callers.
 */
package app.performance;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class PerformanceRequirement {
    public SpeedRating rating;
    public long maxLatency = 0;
    public long minDownload = 0;
    public long minUpload = 0;

    /**
     * Reads "perf", "maxLat", "minDl" and "minUl" in that order; a missing key or an unknown
     * rating name is logged, leaving that field and all later ones at null or 0.
     */
    public PerformanceRequirement(JSONObject jsonObject) {
        try {
            rating = SpeedRating.valueOf(jsonObject.getString("perf"));
            maxLatency = jsonObject.getLong("maxLat");
            minDownload = jsonObject.getLong("minDl");
            minUpload = jsonObject.getLong("minUl");
        } catch (JSONException | IllegalArgumentException exception) {
            Logger.w(exception, "PerformanceRequirement");
        }
    }

    public PerformanceRequirement() {
    }

    /**
     * Maps the metric to its field; the default branch cannot be reached with the three metrics.
     */
    public final long getThreshold(MetricType metricType) {
        long returnValue;
        switch (metricType) {
            case DOWNLOAD:
                returnValue = minDownload;
                break;
            case UPLOAD:
                returnValue = minUpload;
                break;
            case LATENCY:
                returnValue = maxLatency;
                break;
            default:
                returnValue = 0;
                break;
        }
        return returnValue;
    }
}
