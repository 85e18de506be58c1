package meteor.test.and.grade.internet.connection.speed.database

import io.sentry.android.sqlite.f
import k1.ScrollBinding
import n2.g_2
import storage.AppChoiceDao
import app.database.SpeedTestDao
import u0.k_2
import u0.q_2
import y0.b_2

class SpeedTestDatabase_Impl : SpeedTestDatabase() {
    val _appChoiceDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppChoiceDao(this) }

    val _speedTestDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SpeedTestDao(this) }

    override fun e(config: u0.b_2): b_2 {
        // The open callback wraps this database so that schema hooks run when the file is opened.
        val openCallback = q_2(config, ScrollBinding(this, 8))
        // This configuration is built but never used; the helper returned below is the one built
        // from the same context, name and callback.
        val _helperConfiguration = g_2(config.a, "speed_frontend", openCallback)
        // the framework helper is wrapped by Sentry's SQLite instrumentation
        return f(z0.k_2(config.a, "speed_frontend", openCallback))
    }

    /**
     * No shadow tables or view tables are declared, so the tracker watches only the speed_test and
     * app_choice tables.
     */
    override fun d(): k_2 =
        k_2(
            this,
            HashMap(0),
            HashMap(0),
            "speed_test",
            "app_choice"
        )

    /**
     * Neither DAO declares type converters, so each maps to an empty list.
     */
    override fun i(): Map<Class<*>, List<Class<*>>> =
        hashMapOf<Class<*>, List<Class<*>>>(
            SpeedTestDao::class.java to emptyList(),
            AppChoiceDao::class.java to emptyList()
        )

    override fun h(): Set<Class<out Any?>> = HashSet<Class<*>>()

    /**
     * No auto-migrations are returned, so every schema change must come from the migrations
     * registered in getInstance.
     */
    override fun f(autoMigrationSpecs: LinkedHashMap<Class<out Any?>, Any>):
            List<Any> = ArrayList()

    override fun speedTestDao(): SpeedTestDao = _speedTestDao

    override fun appChoiceDao(): AppChoiceDao = _appChoiceDao
}
