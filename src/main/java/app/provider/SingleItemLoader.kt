/*
 * Loads the single row whose id column equals id, maps it, and stores it in value.element; if no
 * row matches, value is left unchanged.
 */
package app.provider

import mapping.CursorMapper
import android.content.ContentProviderClient
import android.net.Uri
import kotlin.jvm.internal.Ref

class SingleItemLoader(private val uri: Uri, private val id: Long, private val value: Ref.ObjectRef<Any?>, private val factory: CursorMapper) : Function1<ContentProviderClient?, Unit?> {
    override fun invoke(client: ContentProviderClient?): Unit? {
        // The result is null when client is null or the query returns no cursor.
        return client?.query(uri, null, "id=?", arrayOf(id.toString()), null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                value.element = factory.readItem(cursor)
            }
        }
    }
}
