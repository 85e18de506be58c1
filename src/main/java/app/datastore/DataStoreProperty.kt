/*
 * Lazily creates one d_2 per property delegate the first time it is read from any Context, then
 * returns that same cached instance on every later read.
 */
package app.datastore

import G6.m_2
import P0.c_2
import S5.A_2
import b0.d_2
import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class DataStoreProperty<T>(
    val name: String,
    private val serializer: c_2<T>?,
    private val produceMigrations: (Context) -> List<Any>,
    private val scope: A_2,
) : ReadOnlyProperty<Context, d_2<T>> {
    private val lock = Any()
    @Volatile
    private var cachedValue: d_2<T>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): d_2<T> {
        return cachedValue ?: synchronized(lock) {
            // Checked again under the lock so two threads that both missed the volatile read don't
            // each build an instance.
            if (cachedValue == null) {
                val applicationContext = thisRef.applicationContext
                cachedValue = io.sentry.config.a_2.m(
                    serializer,
                    produceMigrations(applicationContext),
                    scope,
                    m_2(2, applicationContext, this),
                )
            }
            cachedValue!!
        }
    }
}
