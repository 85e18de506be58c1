/*
 * Creates the SDK's four tables at schema version 1, the first time the database file is opened.
 * SdkContentProvider opens it and accepts only the table names in TABLES. onUpgrade changes
 * nothing.
 */
package app.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's own database: scheduled tasks, job results waiting to be sent, per-task data usage
 * and key-value settings. Columns follow the table mappers in storage.tables.
 */
class SdkDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    /**
     * Runs only when the file does not yet exist, so editing these statements leaves
     * already-created databases unchanged unless the version passed to SQLiteOpenHelper rises.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Flags are stored as INTEGER and list fields as TEXT; AUTOINCREMENT keeps SQLite from
        // reusing the id of a deleted task.
        db.execSQL(
            "CREATE TABLE scheduled_tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data_endpoint TEXT, " +
                "execute_triggers TEXT, interruption_triggers TEXT, initial_delay INTEGER, repeat_period INTEGER, " +
                "spacing_delay INTEGER, repeat_count INTEGER, jobs TEXT, schedule_type TEXT, time_added INTEGER, " +
                "starting_execute_time INTEGER, last_successful_execute_time INTEGER, schedule_time INTEGER, " +
                "current_execute_count INTEGER, state TEXT, reschedule_for_triggers INTEGER, manual_execution INTEGER, " +
                "consent_required INTEGER, is_scheduled_in_pipeline INTEGER, is_network_intensive INTEGER, " +
                "reschedule_on_fail_from_this_task_onwards TEXT, use_cross_task_delay INTEGER, " +
                "data_usage_limits_kilobytes INTEGER, data_usage_limits_days INTEGER, " +
                "excluded_from_sdk_data_usage_limits INTEGER, data_usage_limits_app_status_mode INTEGER, " +
                "cross_task_delay_groups TEXT, priority INTEGER, last_location TEXT, wifi_ssid_regex TEXT)"
        )
        // JobResultRepository looks rows up by task_id and task_name and deletes sent rows by id.
        db.execSQL(
            "CREATE TABLE job_results (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, " +
                "time_in_millis INTEGER, task_name TEXT, type TEXT, data TEXT)"
        )
        db.execSQL(
            "CREATE TABLE task_stats (id INTEGER PRIMARY KEY AUTOINCREMENT, task_name TEXT, network_type INTEGER, " +
                "network_connection_type INTEGER, network_generation TEXT, consumption_for_day TEXT, " +
                "foreground_execution_count INTEGER, background_execution_count INTEGER, foreground_data_usage TEXT, " +
                "background_data_usage TEXT, foreground_download_data_usage TEXT, background_download_data_usage TEXT, " +
                "foreground_upload_data_usage TEXT, background_upload_data_usage TEXT, " +
                "excluded_from_sdk_data_usage_limits INTEGER)"
        )
        // The key is the primary key, so the provider's replacing insert overwrites an existing
        // value.
        db.execSQL("CREATE TABLE key_values (id TEXT PRIMARY KEY, value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * File name of the database; changing it opens a new, empty database.
         */
        const val DATABASE_NAME = "raltatia-database"

        /**
         * Must list every table created in onCreate, since the provider rejects any other name.
         */
        val TABLES = setOf("scheduled_tasks", "job_results", "task_stats", "key_values")
    }
}
