package app.provider

import android.content.ContentProviderClient
import android.net.Uri

/**
 * Deletes the row with the given id; gives the count of rows deleted, 0 without a client.
 */
class ValueSupplier(private val uri: Uri, private val id: Long) : (ContentProviderClient?) -> Any? {
    /**
     * Gives an Int count, unlike ProviderUpdate's Long, so callers cast accordingly.
     */
    override fun invoke(client: ContentProviderClient?): Any? =
        client?.delete(uri, "id=?", arrayOf(id.toString())) ?: 0
}
