/*
 * Holds a single process-wide Room database that hands out a speed-test DAO and an app-choice DAO.
 * getInstance builds it lazily under a shared lock. It prepares a migration backed by a choice
 * cache helper and registers it alongside the fixed SpeedTestMigration instances from the
 * companion. It then adds a ValueSupplier callback and permits main-thread queries before
 * building, and later calls return the stored instance.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import app.db.ChoiceCacheHelper
import app.database.AppChoiceDaoImpl as AppChoiceDao
import app.database.AppChoiceMigration
import app.database.SpeedTestDao
import app.database.SpeedTestMigration
import storage.ValueSupplier
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class SpeedTestDatabase : RoomDatabase() {

    abstract fun speedTestDao(): SpeedTestDao

    abstract fun appChoiceDao(): AppChoiceDao

    companion object {
        private const val DB_NAME = "speed_frontend"

        /**
         * Guards the check and assignment of INSTANCE so that concurrent first calls build only
         * one database.
         */
        val lock = Any()
        /**
         * Stays null until the first getInstance call, and is exposed as a plain static field for
         * Java callers.
         */
        @JvmField
        var INSTANCE: SpeedTestDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): SpeedTestDatabase {
            synchronized(lock) {
                if (INSTANCE == null) {
                    val appChoiceChoiceCacheHelper =
                        ChoiceCacheHelper(context, "app_choice_cache", null, 2, 1)
                    val migration = AppChoiceMigration(context, appChoiceChoiceCacheHelper)

                    // Building from the application context keeps the database from holding on to
                    // a short-lived caller context.
                    val applicationContext = context.applicationContext
                    if (DB_NAME.isBlank()) {
                        throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
                    }
                    val builder = Room.databaseBuilder(applicationContext, SpeedTestDatabase::class.java, DB_NAME)
                    builder.addMigrations(MIGRATION_3021000)
                    builder.addMigrations(MIGRATION_3022000)
                    builder.addMigrations(MIGRATION_3024000)
                    builder.addMigrations(MIGRATION_3025000)
                    builder.addMigrations(MIGRATION_3027000)
                    builder.addMigrations(MIGRATION_3029000)
                    builder.addMigrations(MIGRATION_3030000)
                    builder.addMigrations(MIGRATION_3031000)
                    builder.addMigrations(MIGRATION_3033000)
                    builder.addMigrations(MIGRATION_3035000)
                    // The cache-backed migration is registered between the 3035000 and 3038000
                    // entries, but Room matches migrations by their start and end versions rather
                    // than by this call order.
                    builder.addMigrations(migration)
                    builder.addMigrations(MIGRATION_3038000)
                    builder.addMigrations(MIGRATION_3039000)
                    // register the database callback
                    builder.addCallback(ValueSupplier())
                    // allow main-thread queries
                    builder.allowMainThreadQueries()
                    INSTANCE = builder.build()
                }

                // Non-null here because the branch above assigned it while this thread held the
                // lock.
                return INSTANCE!!
            }
        }

        /**
         * Every version from 3021000 through 3035000 is wrapped with the same two fixed arguments,
         * 3037000 and 2, while the last two migrations are built with other values.
         */
        fun createMigration(version: Int): SpeedTestMigration {
            return SpeedTestMigration(version, 3037000, 2)
        }

        val MIGRATION_3021000 = createMigration(3021000)
        val MIGRATION_3022000 = createMigration(3022000)
        val MIGRATION_3024000 = createMigration(3024000)
        val MIGRATION_3025000 = createMigration(3025000)
        val MIGRATION_3027000 = createMigration(3027000)
        val MIGRATION_3029000 = createMigration(3029000)
        val MIGRATION_3030000 = createMigration(3030000)
        val MIGRATION_3031000 = createMigration(3031000)
        val MIGRATION_3033000 = createMigration(3033000)
        val MIGRATION_3035000 = createMigration(3035000)
        val MIGRATION_3038000 = SpeedTestMigration(3038000, 3039000, 0)
        val MIGRATION_3039000 = SpeedTestMigration(3039000, 3040000, 1)
    }
}
