package app.provider

import android.content.Context
import android.net.Uri
import mapping.CursorMapper

/**
 * The content URIs of the SDK's tables: one path per table under the app's SDK provider
 * authority.
 */
class SdkProviderUris(context: Context) {

    /**
     * Must equal the provider's declared authority, e.g. package "a.b" gives "a.b.sdkprovider".
     */
    private val authority = context.packageName + ".sdkprovider"

    fun uriFor(table: CursorMapper): Uri =
        Uri.Builder().scheme("content").authority(authority).appendPath(table.tableName).build()
}
