/*
 * Room migration for the step from schema 3037000 to 3038000 that moves a saved app order out of a
 * separate legacy SQLite database and into an app_choice table of the Room database. It reads
 * every name from the legacy app_choice_cache table in KEY_ORDER order, closes that database, then
 * inserts each non-empty name with its list index as position. Finally it deletes the legacy
 * database file.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.db.ChoiceCacheHelper;

import java.util.ArrayList;
import java.util.Objects;

import logging.Logger;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AppChoiceMigration extends Migration {
    public final Context context;
    public final ChoiceCacheHelper openHelper;

    public AppChoiceMigration(Context context, ChoiceCacheHelper openHelper) {
        super(3037000, 3038000);
        this.context = context;
        this.openHelper = openHelper;
    }

    /** Copies the app order from the legacy app_choice_cache database into the app_choice table. */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        Objects.toString(database);
        database.execSQL("CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL, 'position' INTEGER NOT NULL)");
        SQLiteOpenHelper helper = this.openHelper;
        ArrayList names = new ArrayList();
        SQLiteDatabase cacheDatabase = helper.getWritableDatabase();
        // Sorting by KEY_ORDER makes the list index of each name follow the legacy order; that
        // index becomes the stored position below.
        Cursor cursor = cacheDatabase.rawQuery("select * from app_choice_cache order by KEY_ORDER ", null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                names.add(cursor.getString(cursor.getColumnIndex("KEY_NAME")));
                cursor.moveToNext();
            }

        } catch (Exception e) {
            // A failure part way through the read is only logged: names collected before it are
            // still inserted, and the legacy database is still deleted.
            Logger.w(e, "AppChoiceCache");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cacheDatabase.close();
        }
        names.toString();
        if (!names.isEmpty()) {
            int position = 0;
            while (position < names.size()) {
                String name = (String) names.get(position);
                if (!TextUtils.isEmpty(name)) {
                    // Single quotes are doubled so the name stays inside the SQL literal, so Bob's
                    // becomes 'Bob''s'. Position is the list index, so a skipped empty name leaves
                    // a gap: names [a, "", b] are stored at positions 0 and 2.
                    database.execSQL("INSERT INTO app_choice (name, position) VALUES ('" + name.replace("'", "''") + "','" + position + "')");
                }
                position++;
            }
        }
        // Runs after the inserts, so the legacy file is gone whether or not any names were copied.
        this.context.deleteDatabase("app_choice_cache");
    }
}
