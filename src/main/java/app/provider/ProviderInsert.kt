package app.provider

import android.content.ContentProviderClient
import android.content.ContentValues
import android.net.Uri

/**
 * Inserts one row through the provider; null when there is no client, else the new row's Uri.
 */
class ProviderInsert(private val uri: Uri, private val values: ContentValues) : (ContentProviderClient?) -> Any? {
    /**
     * Gives null both without a client and when the provider's insert failed.
     */
    override fun invoke(client: ContentProviderClient?): Any? = client?.insert(uri, values)
}
