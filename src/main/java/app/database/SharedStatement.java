package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Deletes one speed test: bind its id at index 1. */
public final class SharedStatement extends SharedSQLiteStatement {
    public SharedStatement(RoomDatabase database, int statementId) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // An id with no row deletes nothing, and the update count is then 0.
        return "DELETE FROM speed_test WHERE id = ?";
    }
}
