/*
 * Reads every row at uri that matches the selection, sorted by id, maps each through the
 * CursorMapper and appends it to items, keeping whatever the list already held.
 */
package app.provider

import mapping.CursorMapper
import android.content.ContentProviderClient
import android.net.Uri

class ItemsLoader(private val uri: Uri, private val selection: String?, private val selectionArgs: Array<String>?, private val dataSource: ContentProviderDatabaseSource, private val factory: CursorMapper, private val items: ArrayList<Any?>) : Function1<ContentProviderClient?, Unit?> {
    override fun invoke(client: ContentProviderClient?): Unit? {
        return try {
            client?.query(uri, null, selection, selectionArgs, "id")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        items.add(factory.readItem(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            dataSource.crashReporter.reportException(e, "Exception when reading All items from ContentProviderDatabaseDataSource")
            Unit
        }
    }
}
