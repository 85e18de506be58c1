package app.speedtest

import android.database.Cursor
import app.cursor.CursorUtils
import app.db.SqlQuery
import app.dbutil.DbUtils
import app.results.TestResult
import io.sentry.Sentry

class LatestResultQueryLambda(val owner: ServerConfigRepository) {
    /**
     * Returns the stored test with the highest download plus upload speed, or null when the table
     * is empty.
     */
    suspend operator fun invoke(): TestResult? {
        val dao = owner.dao
        val parentSpan = Sentry.getSpan()
        val span = parentSpan?.startChild(
            "db.sql.room",
            "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao"
        )
        // The max() aggregate makes SQLite return the row that holds the largest sum; the extra
        // column it adds is ignored.
        val query = SqlQuery.acquire(0, "SELECT *, max(download_speed + upload_speed) FROM speed_test")
        val database = dao.database
        // Checks that the query is running on a thread where database access is allowed, before
        // opening the cursor.
        database.checkQueryThread()
        val cursor: Cursor = DbUtils.query(database, query)
        val result: TestResult? = try {
            val idIndex = CursorUtils.columnIndex(cursor, "id")
            val nameIndex = CursorUtils.columnIndex(cursor, "name")
            val timeIndex = CursorUtils.columnIndex(cursor, "time")
            val latitudeIndex = CursorUtils.columnIndex(cursor, "latitude")
            val longitudeIndex = CursorUtils.columnIndex(cursor, "longitude")
            val connectionTypeIndex = CursorUtils.columnIndex(cursor, "connection_type")
            val networkNameSimIndex = CursorUtils.columnIndex(cursor, "network_name_sim")
            val networkNameIndex = CursorUtils.columnIndex(cursor, "network_name")
            val latencyIndex = CursorUtils.columnIndex(cursor, "latency")
            val downloadSpeedIndex = CursorUtils.columnIndex(cursor, "download_speed")
            val uploadSpeedIndex = CursorUtils.columnIndex(cursor, "upload_speed")
            val publicIpIndex = CursorUtils.columnIndex(cursor, "public_ip")
            val internalIpIndex = CursorUtils.columnIndex(cursor, "internal_ip")
            val ssidIndex = CursorUtils.columnIndex(cursor, "ssid")
            val appPerformanceIndex = CursorUtils.columnIndex(cursor, "app_performance")
            val networkTypeIndex = CursorUtils.columnIndex(cursor, "network_type")
            val downloadSizeIndex = CursorUtils.columnIndex(cursor, "download_size")
            val uploadSizeIndex = CursorUtils.columnIndex(cursor, "upload_size")
            if (cursor.moveToFirst()) {
                val row = TestResult()
                // Numeric columns read as 0 when they are null; only the text columns are mapped
                // to null.
                row.id = cursor.getLong(idIndex)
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
            cursor.close()
            span?.finish()
            query.release()
        }
        return result
    }
}
