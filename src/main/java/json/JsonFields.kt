/*
 * Static wrappers over two JSONObject extension helpers, reachable from Java through @JvmStatic.
 * The two differ only in whether a null value leaves the key out or writes it.
 */
package json

import jsonutils.putIfNotNull
import jsonutils.putNullable
import org.json.JSONObject

/** Writes the optional values of the SDK's device-info record. */
object JsonFields {
    /** Writes the value only when it is non-null, so the key stays absent otherwise. */
    @JvmStatic
    fun putOptional(json: JSONObject, key: String, value: Any?) {
        json.putIfNotNull(key, value)
    }

    /** Writes the text, or a JSON null in its place, so the key is always present. */
    @JvmStatic
    fun putLiteral(json: JSONObject, key: String, value: String?) {
        json.putNullable(key, value)
    }
}
