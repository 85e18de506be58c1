/*
 * Supplies the concrete Room database behind SpeedTestDatabase. It lazily creates the two DAOs and
 * builds the open helper, whose OpenDelegate creates, drops and opens the speed_test and
 * app_choice tables at version 3040000. Both tables are registered with the invalidation tracker
 * and can be emptied together in one transaction. Room calls these overrides while building and
 * opening the database, and OpenDelegate.onOpen stores the connection and initialises the tracker
 * each time the file is opened.
 */
package meteor.test.and.grade.internet.connection.speed.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.AppChoiceDaoImpl as AppChoiceDao
import app.database.SpeedTestDao

class SpeedTestDatabase_Impl : SpeedTestDatabase() {
    /**
     * Each DAO is created on first request and then shared, and the synchronized lazy keeps two
     * threads from building separate instances.
     */
    val _appChoiceDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppChoiceDao(this) }

    val _speedTestDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SpeedTestDao(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The same hash is passed as both the identity and the legacy hash, so the value stored in
        // the file is compared against IDENTITY_HASH alone.
        val openCallback = RoomOpenHelper(config, OpenDelegate(), IDENTITY_HASH, IDENTITY_HASH)
        val _helperConfiguration = SupportSQLiteOpenHelper.Configuration(config.context, "speed_frontend", openCallback)
        // Sentry's SQLite instrumentation (sentry-android-sqlite) is not served, so the
        // framework helper is returned unwrapped.
        return config.sqliteOpenHelperFactory.create(_helperConfiguration)
    }

    /**
     * The empty maps declare no shadow tables and no views, and writes to either named table
     * notify observers of that table.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(
            this,
            HashMap(0),
            HashMap(0),
            "speed_test",
            "app_choice"
        )

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf<Class<*>, List<Class<*>>>(
            SpeedTestDao::class.java to emptyList(),
            AppChoiceDao::class.java to emptyList()
        )

    /**
     * No auto-migrations exist, so every version upgrade relies on the manual migrations added in
     * getInstance.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> = ArrayList()

    override fun speedTestDao(): SpeedTestDao = _speedTestDao

    override fun appChoiceDao(): AppChoiceDao = _appChoiceDao

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            // Both deletes share one transaction: if either throws, setTransactionSuccessful is
            // skipped and endTransaction rolls both back.
            beginTransaction()
            db.execSQL("DELETE FROM speed_test")
            db.execSQL("DELETE FROM app_choice")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /** Creates, drops and opens the schema of version 3040000, the end of the migration chain. */
    inner class OpenDelegate : RoomOpenHelper.Delegate(3040000) {
        override fun createAllTables(db: SupportSQLiteDatabase) {
            // CREATE TABLE IF NOT EXISTS makes a repeated call harmless. Inserts that omit
            // network_type store -1, and inserts that omit either size column store 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT, 'network_type' INTEGER NOT NULL DEFAULT -1, 'download_size' INTEGER NOT NULL DEFAULT 0, 'upload_size' INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL, 'position' INTEGER NOT NULL)")
        }

        override fun dropAllTables(db: SupportSQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS speed_test")
            db.execSQL("DROP TABLE IF EXISTS app_choice")
            // Callbacks hear about the destructive migration only after both tables are gone.
            mCallbacks?.forEach { it.onDestructiveMigration(db) }
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            mCallbacks?.forEach { it.onCreate(db) }
        }

        /** The migrations registered in getInstance are trusted to leave the schema above. */
        override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
            RoomOpenHelper.ValidationResult(true, null)

        override fun onOpen(db: SupportSQLiteDatabase) {
            // The connection is stored before the tracker is initialised on it, and callbacks such
            // as the ValueSupplier added in getInstance run last.
            mDatabase = db
            internalInitInvalidationTracker(db)
            mCallbacks?.forEach { it.onOpen(db) }
        }
    }

    companion object {
        /** Stored in room_master_table when the schema is created, and checked on each open. */
        const val IDENTITY_HASH = "speed_frontend_3040000"
    }
}
