package reporting

import org.json.JSONException
import org.json.JSONObject

/** Reports a JSON write failure and gives an empty object in place of the lost one. */
fun emptyJsonOnError(crashReporter: CrashReporter, error: JSONException): JSONObject {
    // This goes through the instance path, so excluded devices report nothing.
    crashReporter.captureException(error)
    return JSONObject()
}
