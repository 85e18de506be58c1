package app.database;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

/**
 * Access to the app_choice table. Queries are run by the callers through database; the shared
 * statements clear the table and store one choice.
 */
public final class AppChoiceDaoImpl {
    public final SpeedTestDatabase_Impl database;
    public final SpeedTestStatement clearStatement;
    public final AppChoiceInsertStatement insertStatement;

    public AppChoiceDaoImpl(SpeedTestDatabase_Impl database) {
        this.database = database;
        // Id 0 gives "DELETE FROM app_choice".
        this.clearStatement = new SpeedTestStatement(database, 0);
        // Room's shared statements are acquired and released around each single use.
        this.insertStatement = new AppChoiceInsertStatement(database);
    }
}
