package app.database;

import android.database.Cursor;

import compiled.CompiledStatement;

import cursors.CursorColumns;

import io.sentry.I1_2;
import io.sentry.M0_2;
import io.sentry.N_2;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

import model.SpeedTestResult;

import persistence.BaseDatabase;
import persistence.BoundQuery;

import sqlite.QueryRunner;

public final class SpeedTestDao {
    public final CacheStatement cacheStatement;
    public final SpeedTestDatabase_Impl database;
    public final SharedStatement sharedStatement;
    public final SpeedTestStatement updateNameStatement;
    public final SpeedTestStatement updatePerformanceStatement;

    public SpeedTestDao(SpeedTestDatabase_Impl database) {
        // The ids decide which SQL each statement object produces. Id 1 gives the name update and
        // id 2 gives the app_performance update.
        this.cacheStatement = new CacheStatement(database, 1);
        this.sharedStatement = new SharedStatement(database, 1);
        this.updateNameStatement = new SpeedTestStatement(database, 1);
        this.updatePerformanceStatement = new SpeedTestStatement(database, 2);
        this.database = database;
    }

    public final SpeedTestResult getSpeedTestById(long id) {
        // A child span is opened only when a parent span exists, so every later use checks for
        // null.
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }

        // Returns null when no row has this id.
        BoundQuery query = BoundQuery.acquire(1, "SELECT * FROM speed_test WHERE id IN (?)");
        query.bindLong(1, id);
        BaseDatabase db = this.database;
        // Calling this on the main thread is rejected before any query runs.
        db.assertNotMainThread();
        SpeedTestResult result = null;
        Cursor cursor = QueryRunner.query(db, query);
        try {
            // Columns are looked up by name, so a change in column order in speed_test does not
            // break reading.
            int idIndex = CursorColumns.columnIndex(cursor, "id");
            int nameIndex = CursorColumns.columnIndex(cursor, "name");
            int timeIndex = CursorColumns.columnIndex(cursor, "time");
            int latitudeIndex = CursorColumns.columnIndex(cursor, "latitude");
            int longitudeIndex = CursorColumns.columnIndex(cursor, "longitude");
            int connectionTypeIndex = CursorColumns.columnIndex(cursor, "connection_type");
            int networkNameSimIndex = CursorColumns.columnIndex(cursor, "network_name_sim");
            int networkNameIndex = CursorColumns.columnIndex(cursor, "network_name");
            int latencyIndex = CursorColumns.columnIndex(cursor, "latency");
            int downloadSpeedIndex = CursorColumns.columnIndex(cursor, "download_speed");
            int uploadSpeedIndex = CursorColumns.columnIndex(cursor, "upload_speed");
            int publicIpIndex = CursorColumns.columnIndex(cursor, "public_ip");
            int internalIpIndex = CursorColumns.columnIndex(cursor, "internal_ip");
            int ssidIndex = CursorColumns.columnIndex(cursor, "ssid");
            int appPerformanceIndex = CursorColumns.columnIndex(cursor, "app_performance");
            int networkTypeIndex = CursorColumns.columnIndex(cursor, "network_type");
            int downloadSizeIndex = CursorColumns.columnIndex(cursor, "download_size");
            int uploadSizeIndex = CursorColumns.columnIndex(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(idIndex);
                // Nullable text columns are checked with isNull so that null stays null and is not
                // turned into some other value.
                if (cursor.isNull(nameIndex)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(nameIndex);
                }
                // Numeric columns are read directly, which relies on them being NOT NULL in the
                // schema.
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
            // Closing the cursor, finishing the span and releasing the query happen even when
            // reading throws.
            cursor.close();
            if (span != null) {
                span.u();
            }

            query.release();
        }
        return result;

    }

    /**
     * Only tests strictly newer than time are included, newest id first. The list is empty when
     * none match.
     */
    public final ArrayList getSpeedTestsSince(long time) {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        BoundQuery query = BoundQuery.acquire(1, "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC");
        query.bindLong(1, time);
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = QueryRunner.query(db, query);
        try {
            int idIndex = CursorColumns.columnIndex(cursor, "id");
            int nameIndex = CursorColumns.columnIndex(cursor, "name");
            int timeIndex = CursorColumns.columnIndex(cursor, "time");
            int latitudeIndex = CursorColumns.columnIndex(cursor, "latitude");
            int longitudeIndex = CursorColumns.columnIndex(cursor, "longitude");
            int connectionTypeIndex = CursorColumns.columnIndex(cursor, "connection_type");
            int networkNameSimIndex = CursorColumns.columnIndex(cursor, "network_name_sim");
            int networkNameIndex = CursorColumns.columnIndex(cursor, "network_name");
            int latencyIndex = CursorColumns.columnIndex(cursor, "latency");
            int downloadSpeedIndex = CursorColumns.columnIndex(cursor, "download_speed");
            int uploadSpeedIndex = CursorColumns.columnIndex(cursor, "upload_speed");
            int publicIpIndex = CursorColumns.columnIndex(cursor, "public_ip");
            int internalIpIndex = CursorColumns.columnIndex(cursor, "internal_ip");
            int ssidIndex = CursorColumns.columnIndex(cursor, "ssid");
            int appPerformanceIndex = CursorColumns.columnIndex(cursor, "app_performance");
            int networkTypeIndex = CursorColumns.columnIndex(cursor, "network_type");
            int downloadSizeIndex = CursorColumns.columnIndex(cursor, "download_size");
            int uploadSizeIndex = CursorColumns.columnIndex(cursor, "upload_size");
            // The list is sized from the row count up front.
            ArrayList results = new ArrayList(cursor.getCount());
            // moveToNext starts before the first row, so every row is visited, including the first
            // one.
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
                span.u();
            }
            query.release();
        }
    }

    public final SpeedTestResult getLatestSpeedTest() {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        // Selects the row with the highest id, which is not necessarily the one with the largest
        // time value. Returns null when the table is empty.
        BoundQuery query = BoundQuery.acquire(0, "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)");
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = QueryRunner.query(db, query);
        SpeedTestResult result = null;
        try {
            int idIndex = CursorColumns.columnIndex(cursor, "id");
            int nameIndex = CursorColumns.columnIndex(cursor, "name");
            int timeIndex = CursorColumns.columnIndex(cursor, "time");
            int latitudeIndex = CursorColumns.columnIndex(cursor, "latitude");
            int longitudeIndex = CursorColumns.columnIndex(cursor, "longitude");
            int connectionTypeIndex = CursorColumns.columnIndex(cursor, "connection_type");
            int networkNameSimIndex = CursorColumns.columnIndex(cursor, "network_name_sim");
            int networkNameIndex = CursorColumns.columnIndex(cursor, "network_name");
            int latencyIndex = CursorColumns.columnIndex(cursor, "latency");
            int downloadSpeedIndex = CursorColumns.columnIndex(cursor, "download_speed");
            int uploadSpeedIndex = CursorColumns.columnIndex(cursor, "upload_speed");
            int publicIpIndex = CursorColumns.columnIndex(cursor, "public_ip");
            int internalIpIndex = CursorColumns.columnIndex(cursor, "internal_ip");
            int ssidIndex = CursorColumns.columnIndex(cursor, "ssid");
            int appPerformanceIndex = CursorColumns.columnIndex(cursor, "app_performance");
            int networkTypeIndex = CursorColumns.columnIndex(cursor, "network_type");
            int downloadSizeIndex = CursorColumns.columnIndex(cursor, "download_size");
            int uploadSizeIndex = CursorColumns.columnIndex(cursor, "upload_size");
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
                span.u();
            }
            query.release();
        }
    }

    public final long countSpeedTests() {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        BoundQuery query = BoundQuery.acquire(0, "SELECT count(*) FROM speed_test");
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = QueryRunner.query(db, query);
        try {
            long count = 0;
            // count(*) always yields one row, so the default of 0 only guards against a cursor
            // with no rows.
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.u();
            }
            query.release();
        }
    }

    /** Counts distinct locations, grouping coordinates into cells of 1/50 degree. */
    public final long countLocations() {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        // Coordinates are multiplied by 50 and truncated toward zero. For example, latitude 51.507
        // gives 2575 and 51.52 gives 2576, so these fall in different cells. Values between -0.02
        // and 0.02 all map to cell 0.
        BoundQuery query = BoundQuery.acquire(0, "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)");
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = QueryRunner.query(db, query);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.u();
            }
            query.release();
        }
    }

    public final long countMobileSpeedTests() {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        // Counts only rows where connection_type is 0. The migration below labels that type
        // 'Mobile'.
        BoundQuery query = BoundQuery.acquire(0, "SELECT count(*) FROM speed_test WHERE connection_type=0");
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        Cursor cursor = QueryRunner.query(db, query);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.u();
            }
            query.release();
        }
    }


    public final void updateAppPerformance(long id, String appPerformance) {
        N_2 parentSpan = M0_2.d();
        N_2 span = null;
        if (parentSpan != null) {
            span = parentSpan.s("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        }
        BaseDatabase db = this.database;
        db.assertNotMainThread();
        SpeedTestStatement speedTestStatement = this.updatePerformanceStatement;
        CompiledStatement statement = speedTestStatement.acquire();
        // A null appPerformance is stored as SQL NULL, which the readers above return as null.
        if (appPerformance == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appPerformance);
        }

        statement.bindLong(2, id);
        try {
            // The update runs inside a transaction, and the span is marked OK only after a
            // successful update.
            db.beginTransaction();
            try {
                statement.executeUpdate();
                db.setTransactionSuccessful();
                if (span != null) {
                    span.a(I1_2.OK);
                }

            } finally {
                db.endTransaction();
                if (span != null) {
                    span.u();
                }

            }

        } finally {
            // The statement goes back to its owner even if starting or ending the transaction
            // throws.
            speedTestStatement.release(statement);
        }

    }


}
