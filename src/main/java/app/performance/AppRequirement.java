package app.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a package name with the requirements that apply to it.
 */
public final class AppRequirement {
    public String packageName;
    public PerformanceRequirements requirements;

    /** Reads one entry of an app's "activities": its "name" and its "requirements" list. */
    public AppRequirement(JSONObject jsonObject) throws JSONException {
        packageName = jsonObject.getString("name");
        requirements = new PerformanceRequirements(jsonObject.getJSONArray("requirements"));
    }
}
