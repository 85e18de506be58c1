package app.provider

import android.content.ContentProviderClient
import android.content.ContentValues
import android.net.Uri

/**
 * Updates the row whose id is the single selection argument; gives the count of rows updated, 0
 * without a client.
 */
class ProviderUpdate(
    private val uri: Uri,
    private val values: ContentValues,
    private val idArgs: Array<String>
) : (ContentProviderClient?) -> Any? {
    /**
     * Always a Long, so callers cast the result the same way with or without a client.
     */
    override fun invoke(client: ContentProviderClient?): Any? =
        (client?.update(uri, values, "id=?", idArgs) ?: 0).toLong()
}
