/*
 * Turns a JSON response string into a list of OperatorNetwork objects with Moshi, reading the
 * array at content.networks. A null input, or a content or networks key that is missing or JSON
 * null, yields an empty list.
 */
package app.networks

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.OkHttpClient
import org.json.JSONObject

class NetworkListParser(val client: OkHttpClient, val moshi: Moshi) {
    fun parseNetworks(data: String?): List<OperatorNetwork>? {
        if (data == null) {
            return ArrayList()
        }
        val jsonObj = JSONObject(data)
        if (!jsonObj.isNull("content")) {
            val contentObj = jsonObj.getJSONObject("content")
            if (!contentObj.isNull("networks")) {
                val content = contentObj.getJSONArray("networks").toString()
                // The List<OperatorNetwork> type is built at runtime so Moshi can choose the
                // element adapter; fromJson has a nullable return type, so the result is nullable
                // too.
                val type = Types.newParameterizedType(
                    MutableList::class.java,
                    OperatorNetwork::class.java
                )
                val adapter: JsonAdapter<List<OperatorNetwork>> = moshi.adapter(type)
                return adapter.fromJson(content)
            }
        }
        return ArrayList()
    }
}
