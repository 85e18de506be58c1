package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Stores one app choice: bind the name at index 1 and the slot at index 2. */
public final class AppChoiceInsertStatement extends SharedSQLiteStatement {
    public AppChoiceInsertStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // A choice that clashes with a stored row on a unique key replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO app_choice (name, position) VALUES (?, ?)";
    }
}
