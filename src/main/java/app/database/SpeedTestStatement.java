/*
 * Supplies the SQL for a Room shared statement chosen by statementId. Id 0 clears app_choice, id 1
 * sets a test's name, and any other id sets its app_performance. Both UPDATEs bind the new value
 * first and the id second.
 */
package app.database;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

import androidx.room.SharedSQLiteStatement;

public final class SpeedTestStatement extends SharedSQLiteStatement {
    public final int statementId;

    public SpeedTestStatement(SpeedTestDatabase_Impl database, int statementId) {
        super(database);
        this.statementId = statementId;
    }

    @Override
    public final String createQuery() {
        switch (this.statementId) {
            case 0:
                return "DELETE FROM app_choice";
            case 1:
                return "UPDATE speed_test SET name= ? WHERE id= ?";
            default:
                return "UPDATE speed_test SET app_performance= ? WHERE id= ?";
        }
    }
}
