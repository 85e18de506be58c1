package download

import java.util.TreeMap

/**
 * The status code and header fields of a response; both null when no response came. Header
 * names are looked up case-insensitively, as HTTP defines them.
 */
class HttpResult(val responseCode: Int?, headerFields: Map<String?, List<String>>?) {
    val headers: Map<String, List<String>>? = headerFields?.let { fields ->
        val byName = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
        for ((name, values) in fields) {
            // Drops the null key, which holds the status line; names differing only in case keep
            // the last one's values.
            if (name != null) byName[name] = values
        }
        byName
    }
}
