/*
 * Fills Room's insert for the speed_test table from one SpeedTestResult: createQuery supplies the
 * SQL, and bind sets its eighteen placeholders from the row's fields in the order of the column
 * list.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SpeedTestResult;

/**
 * Inserts one speed test row. An id of 0 is stored as NULL, so SQLite assigns the next id, which
 * executeInsert returns.
 */
public final class CacheStatement extends EntityInsertionAdapter<SpeedTestResult> {
    public CacheStatement(RoomDatabase database, int statementId) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The placeholder order here must match the bind indices below; reordering one without the
        // other stores values in the wrong columns.
        return "INSERT OR ABORT INTO speed_test (id, name, time, latitude, longitude, connection_type, network_name_sim, network_name, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance, network_type, download_size, upload_size) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, SpeedTestResult row) {
        // A nonzero id, say 5, is stored as given, so inserting a second row with id 5 aborts
        // under OR ABORT.
        statement.bindLong(1, row.id);
        bindText(statement, 2, row.name);
        statement.bindLong(3, row.time);
        // Latitude and longitude are bound as doubles; the other numeric fields go through
        // bindLong.
        statement.bindDouble(4, row.latitude);
        statement.bindDouble(5, row.longitude);
        statement.bindLong(6, row.connectionType);
        bindText(statement, 7, row.networkNameSim);
        bindText(statement, 8, row.networkName);
        statement.bindLong(9, row.latency);
        statement.bindLong(10, row.downloadSpeed);
        statement.bindLong(11, row.uploadSpeed);
        bindText(statement, 12, row.publicIp);
        bindText(statement, 13, row.internalIp);
        bindText(statement, 14, row.ssid);
        bindText(statement, 15, row.appPerformance);
        statement.bindLong(16, row.networkType);
        statement.bindLong(17, row.downloadSize);
        statement.bindLong(18, row.uploadSize);
    }

    /**
     * Null text fields are bound as SQL NULL, and non-null ones as strings.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
