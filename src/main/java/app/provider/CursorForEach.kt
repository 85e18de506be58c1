/*
 * Queries a content provider sorted by the id column and passes each row, in order, to action; use
 * closes the cursor afterwards, even if action throws.
 */
package app.provider

import android.content.ContentProviderClient
import android.database.Cursor
import android.net.Uri

class CursorForEach(private val uri: Uri, private val projection: Array<String>?, private val selection: String?, private val selectionArgs: Array<String>?, private val action: Function1<Cursor, Unit>) : Function1<ContentProviderClient?, Unit?> {
    override fun invoke(client: ContentProviderClient?): Unit? {
        // The result is null when client is null or the query returns no cursor; an empty cursor
        // fails moveToFirst, so action never runs.
        return client?.query(uri, projection, selection, selectionArgs, "id")?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    action(cursor)
                } while (cursor.moveToNext())
            }
        }
    }
}
