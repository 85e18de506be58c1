package results

import app.evrovia.UploadJobData
import app.handlers.JobResultRepository
import org.json.JSONArray
import org.json.JSONObject
import storage.tables.JobResultTableRow
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends a task's stored job results: one upload of the task's data endpoint and the results (each
 * stored row with its result JSON) posted to the results URL, and the rows deleted once the server
 * has taken them. The URL comes with the SDK's API config, which the encoded key does not give
 * here; the system property sdk.results.url sets it. With no URL the results stay stored.
 */
class JobResultsUploader(private val jobResults: JobResultRepository) {

    fun upload(taskName: String, dataEndpoint: String): Boolean {
        // Checked first, so an unset URL costs no database read.
        val url = System.getProperty(URL_PROPERTY) ?: return false
        val rows = jobResults.results(taskName)
        if (rows.isEmpty()) return false
        val upload = UploadJobData(dataEndpoint, rows.map { toJson(it) })
        // data_endpoint and job_results form the request format, so renaming them changes what the
        // server receives.
        val body = JSONObject().put("data_endpoint", upload.dataEndpoint).put("job_results", JSONArray(upload.jobResults))
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // A non-2xx status keeps the rows. A return inside try still runs finally, so the
            // connection is closed either way.
            if (connection.responseCode !in 200..299) return false
        } catch (e: IOException) {
            // A server that can't be reached is as one that refuses: the results stay stored.
            return false
        } finally {
            connection.disconnect()
        }
        // Only the rows read above are deleted, so results stored during the upload wait for the
        // next one.
        jobResults.deleteResults(rows)
        return true
    }

    private fun toJson(row: JobResultTableRow): JSONObject = JSONObject()
        .put("id", row.id).put("task_id", row.taskId).put("task_name", row.taskName).put("type", row.type)
        .put("time_in_millis", row.timeInMillis).put("data", JSONObject(row.data))

    companion object {
        const val URL_PROPERTY = "sdk.results.url"
    }
}
