/*
 * Room migration whose work is chosen by migrationId. Id 0 adds network_type. Id 1 adds
 * download_size and upload_size and fills them from the stored speeds. Any other id builds
 * speed_test from the legacy speed table and drops that table. The start and end versions go
 * straight to Migration, so one class can serve several upgrade steps.
 */
package app.database;

import java.util.Objects;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SpeedTestMigration extends Migration {
    public final int migrationId;

    public SpeedTestMigration(int startVersion, int endVersion, int migrationId) {
        super(startVersion, endVersion);
        this.migrationId = migrationId;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch (this.migrationId) {
            case 0:
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1");
                return;
            case 1:
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'download_size' INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'upload_size' INTEGER NOT NULL DEFAULT 0");
                // The new column holds the default 0 on every row, so the WHERE clause matches
                // them all. The 8.0 forces real division, so a download_speed of 100 gives 100 *
                // 10 / 8.0 * 1000 = 125000.
                database.execSQL("UPDATE speed_test SET download_size = download_speed * 10 / 8.0 * 1000 WHERE download_size = 0");
                database.execSQL("UPDATE speed_test SET upload_size = upload_speed * 10 / 8.0 * 1000 WHERE upload_size = 0");
                return;
            default:
                // Rebuilds speed_test from the legacy speed table, then drops the old table.
                SpeedTestDatabase speedTestDatabase = SpeedTestDatabase.INSTANCE;
                Objects.toString(database);
                // This table has no network_type, download_size or upload_size; cases 0 and 1 add
                // those columns.
                database.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)");
                // name falls back from a non-empty user-chosen name to 'Mobile' for connection
                // type 0, then to the SSID or an empty string. latency is the smallest of five
                // medians, since SQLite's MIN with several arguments is a scalar function. WF_IP
                // becomes a dotted address, low byte first: 16885952 gives 192.168.1.1.
                database.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed");
                database.execSQL("DROP TABLE IF EXISTS speed");
                return;
        }
    }
}
