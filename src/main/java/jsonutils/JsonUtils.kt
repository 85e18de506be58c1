package jsonutils

import org.json.JSONArray
import org.json.JSONObject

// Optional reads for config JSON: an absent or JSON-null key gives null, a present value that
// can't be converted throws JSONException as the plain getters do.

fun JSONObject.getBooleanOrNull(key: String): Boolean? = if (isNull(key)) null else getBoolean(key)

fun JSONObject.getDoubleOrNull(key: String): Double? = if (isNull(key)) null else getDouble(key)

/**
 * Read as a double and then narrowed, so large or very precise values lose precision.
 */
fun JSONObject.getFloatOrNull(key: String): Float? = if (isNull(key)) null else getDouble(key).toFloat()

/**
 * org.json's getInt truncates fractions and parses numeric strings, while text that isn't a number
 * throws.
 */
fun JSONObject.getIntOrNull(key: String): Int? = if (isNull(key)) null else getInt(key)

fun JSONObject.getLongOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)

fun JSONObject.getStringOrNull(key: String): String? = if (isNull(key)) null else getString(key)

/** Writes the value only when it is non-null, so the key stays absent otherwise. */
fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject = if (value == null) this else put(key, value)

/** The array's elements in order, each cast to the caller's element type. */
@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.toItemList(): List<T> = (0 until length()).map { get(it) as T }

/**
 * Elements keep the list's order.
 */
fun List<*>.toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it) } }

/** Writes the value, or a JSON null in its place, so the key is always present. */
fun JSONObject.putNullable(key: String, value: Any?): JSONObject = put(key, value ?: JSONObject.NULL)
