/*
 * Every call passes its URI through table(), which checks the name against
 * SdkDatabaseHelper.TABLES, then runs the matching SQLite call on the helper's database. onCreate
 * must run first, since it creates the helper.
 */
package app.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * Serves the SDK's tables to ContentProviderDatabaseSource: the URI's last path segment names the
 * table (see SdkProviderUris). An insert replaces a row with the same key.
 */
class SdkContentProvider : ContentProvider() {

    /**
     * Set in onCreate; a call made before it throws UninitializedPropertyAccessException.
     */
    private lateinit var helper: SdkDatabaseHelper

    override fun onCreate(): Boolean {
        helper = SdkDatabaseHelper(context!!)
        return true
    }

    private fun table(uri: Uri): String {
        val name = uri.lastPathSegment
        require(name != null && name in SdkDatabaseHelper.TABLES) { "Unknown SDK table: $uri" }
        return name
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // insertWithOnConflict returns -1 on failure, so the caller gets null; row id 7 gives the
        // URI with /7 appended.
        return if (id < 0) null else ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    /**
     * No MIME types are served.
     */
    override fun getType(uri: Uri): String? = null
}
