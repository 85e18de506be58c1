/*
 * An SQLiteOpenHelper whose schema work depends on kind. For any kind other than 0, onCreate
 * creates the table app_choice_cache with the columns KEY_NAME and KEY_ORDER. Kind 0 creates
 * nothing, and onUpgrade does nothing for any kind.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ChoiceCacheHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    @JvmField val kind: Int,
) : SQLiteOpenHelper(context, name, factory, version) {

    private fun migrate(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun onCreate(database: SQLiteDatabase) {
        when (kind) {
            0 -> return
            else -> {
                // Builds the statement "create table app_choice_cache (KEY_NAME,KEY_ORDER)".
                // SQLite accepts columns declared without types.
                val query: StringBuilder = StringBuilder()
                query.append("create table ")
                query.append("app_choice_cache")
                query.append(" (")
                query.append("KEY_NAME")
                query.append(',')
                query.append("KEY_ORDER")
                query.append(')')
                database.execSQL(query.toString())
            }
        }
    }

    /**
     * Neither branch changes the schema, so a version bump leaves existing tables as they are.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (kind) {
            0 -> {
            }
            else -> return
        }
    }

}
