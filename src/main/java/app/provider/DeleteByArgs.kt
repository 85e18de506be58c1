/*
 * Deletes the provider rows at uri that match a fixed selection with no arguments, and returns the
 * count, or 0 when there is no client.
 */
package app.provider

import android.content.ContentProviderClient
import android.net.Uri

class DeleteByArgs(private val uri: Uri, private val selection: String, private val mode: Int) : Function1<ContentProviderClient?, Int> {
    override fun invoke(client: ContentProviderClient?): Int = client?.delete(uri, selection, null) ?: 0
}
