/*
 * Reads and updates rows of the speed_test table through Room. Apart from getAllResults, which
 * delegates, each method follows one pattern: open a Sentry child span when a parent span is
 * active, acquire a pooled query or shared statement, refuse to run on the main thread, and in
 * finally blocks close the cursor, finish the span and release the query or statement. The three
 * row readers map every column by name into a SpeedTestResult, turning NULL text into null. The
 * count methods read one aggregate value, and updateAppPerformance writes one column inside a
 * transaction.
 */
package app.database;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

import model.SpeedTestResult;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

public final class SpeedTestDao {
    public final CacheStatement cacheStatement;
    public final SpeedTestDatabase_Impl database;
    public final SharedStatement sharedStatement;
    /**
     * Built with id 1, so SpeedTestStatement supplies the UPDATE that sets name for a given id,
     * binding the name first and the id second.
     */
    public final SpeedTestStatement updateNameStatement;
    /**
     * Built with id 2, which matches no case in SpeedTestStatement and so gets its default branch,
     * the app_performance UPDATE run by updateAppPerformance.
     */
    public final SpeedTestStatement updatePerformanceStatement;

    public SpeedTestDao(SpeedTestDatabase_Impl database) {
        this.cacheStatement = new CacheStatement(database, 1);
        this.sharedStatement = new SharedStatement(database, 1);
        this.updateNameStatement = new SpeedTestStatement(database, 1);
        this.updatePerformanceStatement = new SpeedTestStatement(database, 2);
        this.database = database;
    }

    /**
     * Returns the row whose id equals the argument, or null when none does. The IN list holds one
     * bound value, so it acts as an equality test. id is the primary key in the table
     * SpeedTestMigration creates, and only the first row is read.
     */
    public final SpeedTestResult getSpeedTestById(long id) {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        // Sentry reports a span only while a transaction or span is active; otherwise span stays
        // null and each later finish call is skipped.
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }

        // Takes a query object from Room's pool, sized for one argument; it is handed back with
        // release in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id IN (?)", 1);
        query.bindLong(1, id);
        RoomDatabase db = this.database;
        // Room throws IllegalStateException here on the main thread unless the database was built
        // to allow main-thread queries.
        db.assertNotMainThread();
        SpeedTestResult result = null;
        // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
        // signal.
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // table lacking, for example, download_size fails here instead of returning partial
            // data.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int downloadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int uploadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idIndex);
                // Only the text columns are checked for NULL; the numeric columns are read
                // directly with getLong, getDouble or getInt.
                if (cursor.isNull(nameIndex)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(nameIndex);
                }
                row.time = cursor.getLong(timeIndex);
                row.latitude = cursor.getDouble(latitudeIndex);
                row.longitude = cursor.getDouble(longitudeIndex);
                row.connectionType = cursor.getInt(connectionTypeIndex);
                if (cursor.isNull(networkNameSimIndex)) {
                    row.networkNameSim = null;
                } else {
                    row.networkNameSim = cursor.getString(networkNameSimIndex);
                }
                if (cursor.isNull(networkNameIndex)) {
                    row.networkName = null;
                } else {
                    row.networkName = cursor.getString(networkNameIndex);
                }
                row.latency = cursor.getLong(latencyIndex);
                row.downloadSpeed = cursor.getLong(downloadSpeedIndex);
                row.uploadSpeed = cursor.getLong(uploadSpeedIndex);
                if (cursor.isNull(publicIpIndex)) {
                    row.publicIp = null;
                } else {
                    row.publicIp = cursor.getString(publicIpIndex);
                }
                if (cursor.isNull(internalIpIndex)) {
                    row.internalIp = null;
                } else {
                    row.internalIp = cursor.getString(internalIpIndex);
                }
                if (cursor.isNull(ssidIndex)) {
                    row.ssid = null;
                } else {
                    row.ssid = cursor.getString(ssidIndex);
                }
                if (cursor.isNull(appPerformanceIndex)) {
                    row.appPerformance = null;
                } else {
                    row.appPerformance = cursor.getString(appPerformanceIndex);
                }
                row.networkType = cursor.getInt(networkTypeIndex);
                row.downloadSize = cursor.getLong(downloadSizeIndex);
                row.uploadSize = cursor.getLong(uploadSizeIndex);
                result = row;
            }
        } finally {
            // Runs whether mapping finished or threw, so the cursor is closed, the span finished
            // and the pooled query released on every path out of the try.
            cursor.close();
            if (span != null) {
                span.finish();
            }

            query.release();
        }
        return result;

    }

    /**
     * Returns every row whose time is strictly greater than the argument, highest id first.
     * Passing the time of an existing test therefore leaves that test out. The result is an empty
     * list, not null, when nothing matches.
     */
    public final ArrayList getSpeedTestsSince(long time) {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC", 1);
        query.bindLong(1, time);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int downloadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int uploadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            // Sized from getCount so the list does not have to grow while rows are added.
            ArrayList results = new ArrayList(cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext reaches row one,
            // and the loop ends once the last row is passed.
            while (cursor.moveToNext()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idIndex);
                if (cursor.isNull(nameIndex)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(nameIndex);
                }
                row.time = cursor.getLong(timeIndex);
                row.latitude = cursor.getDouble(latitudeIndex);
                row.longitude = cursor.getDouble(longitudeIndex);
                row.connectionType = cursor.getInt(connectionTypeIndex);
                if (cursor.isNull(networkNameSimIndex)) {
                    row.networkNameSim = null;
                } else {
                    row.networkNameSim = cursor.getString(networkNameSimIndex);
                }
                if (cursor.isNull(networkNameIndex)) {
                    row.networkName = null;
                } else {
                    row.networkName = cursor.getString(networkNameIndex);
                }
                row.latency = cursor.getLong(latencyIndex);
                row.downloadSpeed = cursor.getLong(downloadSpeedIndex);
                row.uploadSpeed = cursor.getLong(uploadSpeedIndex);
                if (cursor.isNull(publicIpIndex)) {
                    row.publicIp = null;
                } else {
                    row.publicIp = cursor.getString(publicIpIndex);
                }
                if (cursor.isNull(internalIpIndex)) {
                    row.internalIp = null;
                } else {
                    row.internalIp = cursor.getString(internalIpIndex);
                }
                if (cursor.isNull(ssidIndex)) {
                    row.ssid = null;
                } else {
                    row.ssid = cursor.getString(ssidIndex);
                }
                if (cursor.isNull(appPerformanceIndex)) {
                    row.appPerformance = null;
                } else {
                    row.appPerformance = cursor.getString(appPerformanceIndex);
                }
                row.networkType = cursor.getInt(networkTypeIndex);
                row.downloadSize = cursor.getLong(downloadSizeIndex);
                row.uploadSize = cursor.getLong(uploadSizeIndex);
                results.add(row);
            }
            return results;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /** Every stored test, newest id first. */
    public final ArrayList getAllResults() {
        // Long.MIN_VALUE is the smallest long, so time > Long.MIN_VALUE holds for every row except
        // one whose time is exactly Long.MIN_VALUE.
        return getSpeedTestsSince(Long.MIN_VALUE);
    }

    /**
     * Returns the row with the highest id, or null for an empty table: max(id) over no rows is
     * NULL, and id = NULL matches nothing. The choice is made by id, not by time, so a row with a
     * later time but a lower id is not chosen.
     */
    public final SpeedTestResult getLatestSpeedTest() {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)", 0);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        SpeedTestResult result = null;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int connectionTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkNameSimIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int downloadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int uploadSpeedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int appPerformanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int downloadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int uploadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idIndex);
                if (cursor.isNull(nameIndex)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(nameIndex);
                }
                row.time = cursor.getLong(timeIndex);
                row.latitude = cursor.getDouble(latitudeIndex);
                row.longitude = cursor.getDouble(longitudeIndex);
                row.connectionType = cursor.getInt(connectionTypeIndex);
                if (cursor.isNull(networkNameSimIndex)) {
                    row.networkNameSim = null;
                } else {
                    row.networkNameSim = cursor.getString(networkNameSimIndex);
                }
                if (cursor.isNull(networkNameIndex)) {
                    row.networkName = null;
                } else {
                    row.networkName = cursor.getString(networkNameIndex);
                }
                row.latency = cursor.getLong(latencyIndex);
                row.downloadSpeed = cursor.getLong(downloadSpeedIndex);
                row.uploadSpeed = cursor.getLong(uploadSpeedIndex);
                if (cursor.isNull(publicIpIndex)) {
                    row.publicIp = null;
                } else {
                    row.publicIp = cursor.getString(publicIpIndex);
                }
                if (cursor.isNull(internalIpIndex)) {
                    row.internalIp = null;
                } else {
                    row.internalIp = cursor.getString(internalIpIndex);
                }
                if (cursor.isNull(ssidIndex)) {
                    row.ssid = null;
                } else {
                    row.ssid = cursor.getString(ssidIndex);
                }
                if (cursor.isNull(appPerformanceIndex)) {
                    row.appPerformance = null;
                } else {
                    row.appPerformance = cursor.getString(appPerformanceIndex);
                }
                row.networkType = cursor.getInt(networkTypeIndex);
                row.downloadSize = cursor.getLong(downloadSizeIndex);
                row.uploadSize = cursor.getLong(uploadSizeIndex);
                result = row;
            }
            return result;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Returns the number of rows in speed_test. count(*) yields one row even for an empty table,
     * so the zero fallback only covers a cursor with no rows.
     */
    public final long countSpeedTests() {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test", 0);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /** Counts distinct locations, grouping coordinates into cells of 1/50 degree. */
    public final long countLocations() {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        // CAST to integer truncates toward zero, so each coordinate times 50 keeps only its whole
        // part. Latitudes 12.341 and 12.359 give 617.05 and 617.95, both cell 617, while 12.361
        // gives 618.05, cell 618. Near zero, -0.019 and 0.019 both land in cell 0. GROUP BY 1,2
        // keeps one row per distinct pair of cells, and the outer count(*) counts those pairs,
        // giving 0 for an empty table.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Counts rows whose connection_type is 0, the value that SpeedTestMigration labels 'Mobile'
     * when it copies legacy rows that have no user-chosen name.
     */
    public final long countMobileSpeedTests() {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test WHERE connection_type=0", 0);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }


    /**
     * Sets app_performance on the row with the given id, writing SQL NULL when appPerformance is
     * null. An id that matches no row changes nothing and raises no error.
     */
    public final void updateAppPerformance(long id, String appPerformance) {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = null;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        SpeedTestStatement speedTestStatement = this.updatePerformanceStatement;
        // The shared compiled statement is handed out here and handed back with release in the
        // outer finally, after the transaction has ended.
        SupportSQLiteStatement statement = speedTestStatement.acquire();
        if (appPerformance == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appPerformance);
        }

        // Parameter 2 is the id and parameter 1 the new value, matching the placeholder order in
        // the UPDATE text from SpeedTestStatement.
        statement.bindLong(2, id);
        try {
            db.beginTransaction();
            try {
                // setTransactionSuccessful is reached only when the update returns normally. If it
                // throws, endTransaction rolls the change back, and the span finishes without an
                // OK status.
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
                if (span != null) {
                    span.setStatus(SpanStatus.OK);
                }

            } finally {
                db.endTransaction();
                if (span != null) {
                    span.finish();
                }

            }

        } finally {
            // Runs even when beginTransaction or the update throws, so the shared statement is
            // always returned for the next caller.
            speedTestStatement.release(statement);
        }

    }


}
