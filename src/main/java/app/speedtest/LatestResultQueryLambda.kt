/*
 * Reads the stored speed test with the largest combined download and upload speed and maps its
 * columns onto a result object, or returns null when there is none. The query runs inside a child
 * Sentry span of the current span, and the cursor, span and pooled query are released together
 * once mapping ends.
 */
package app.speedtest

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import model.SpeedTestResult as TestResult
import io.sentry.Sentry

class LatestResultQueryLambda(val owner: ServerConfigRepository) {
    suspend operator fun invoke(): TestResult? {
        val dao = owner.dao
        val parentSpan = Sentry.getSpan()
        // Only made when a span is already active; with no parent, span stays null and the finish
        // call below is skipped.
        val span = parentSpan?.startChild(
            "db.sql.room",
            "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao"
        )
        // In SQLite the bare columns next to max() come from the row holding the maximum, e.g.
        // rows summing 30 and 45 give the 45 row, with one of them picked on a tie; the extra max
        // column is never read.
        val query = RoomSQLiteQuery.acquire("SELECT *, max(download_speed + upload_speed) FROM speed_test", 0)
        val database = dao.database
        // Fails on the main thread unless the database allows main-thread queries, so the invoking
        // coroutine must run elsewhere.
        database.assertNotMainThread()
        val cursor: Cursor = dbQuery(database, query, false, null)
        val result: TestResult? = try {
            // Each lookup throws if the column is missing from the result, which aborts mapping
            // before any row is read.
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val timeIndex = getColumnIndexOrThrow(cursor, "time")
            val latitudeIndex = getColumnIndexOrThrow(cursor, "latitude")
            val longitudeIndex = getColumnIndexOrThrow(cursor, "longitude")
            val connectionTypeIndex = getColumnIndexOrThrow(cursor, "connection_type")
            val networkNameSimIndex = getColumnIndexOrThrow(cursor, "network_name_sim")
            val networkNameIndex = getColumnIndexOrThrow(cursor, "network_name")
            val latencyIndex = getColumnIndexOrThrow(cursor, "latency")
            val downloadSpeedIndex = getColumnIndexOrThrow(cursor, "download_speed")
            val uploadSpeedIndex = getColumnIndexOrThrow(cursor, "upload_speed")
            val publicIpIndex = getColumnIndexOrThrow(cursor, "public_ip")
            val internalIpIndex = getColumnIndexOrThrow(cursor, "internal_ip")
            val ssidIndex = getColumnIndexOrThrow(cursor, "ssid")
            val appPerformanceIndex = getColumnIndexOrThrow(cursor, "app_performance")
            val networkTypeIndex = getColumnIndexOrThrow(cursor, "network_type")
            val downloadSizeIndex = getColumnIndexOrThrow(cursor, "download_size")
            val uploadSizeIndex = getColumnIndexOrThrow(cursor, "upload_size")
            // An aggregate without GROUP BY still returns one row on an empty table, with every
            // column null, so a null id is what marks "no results".
            if (cursor.moveToFirst() && !cursor.isNull(idIndex)) {
                val row = TestResult()
                row.id = cursor.getLong(idIndex)
                // Text columns may be null and are copied as null; numeric columns are read
                // directly, so a null there comes back as zero.
                row.name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                row.time = cursor.getLong(timeIndex)
                row.latitude = cursor.getDouble(latitudeIndex)
                row.longitude = cursor.getDouble(longitudeIndex)
                row.connectionType = cursor.getInt(connectionTypeIndex)
                row.networkNameSim = if (cursor.isNull(networkNameSimIndex)) null else cursor.getString(networkNameSimIndex)
                row.networkName = if (cursor.isNull(networkNameIndex)) null else cursor.getString(networkNameIndex)
                row.latency = cursor.getLong(latencyIndex)
                row.downloadSpeed = cursor.getLong(downloadSpeedIndex)
                row.uploadSpeed = cursor.getLong(uploadSpeedIndex)
                row.publicIp = if (cursor.isNull(publicIpIndex)) null else cursor.getString(publicIpIndex)
                row.internalIp = if (cursor.isNull(internalIpIndex)) null else cursor.getString(internalIpIndex)
                row.ssid = if (cursor.isNull(ssidIndex)) null else cursor.getString(ssidIndex)
                row.appPerformance = if (cursor.isNull(appPerformanceIndex)) null else cursor.getString(appPerformanceIndex)
                row.networkType = cursor.getInt(networkTypeIndex)
                row.downloadSize = cursor.getLong(downloadSizeIndex)
                row.uploadSize = cursor.getLong(uploadSizeIndex)
                row
            } else {
                null
            }
        } finally {
            // Runs on success and failure alike, so the cursor is closed, the span ended and the
            // query returned to its pool even when a column lookup throws.
            cursor.close()
            span?.finish()
            query.release()
        }
        return result
    }
}
