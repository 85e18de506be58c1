/*
 * Runs one database lookup, selected by mode, on the analytics service's database and returns its
 * result to whoever submits this Callable. Modes 0 and 2 call loadEntries, while mode 1 and every
 * other mode call loadRecords. Each passes the three stored strings in order. Every path calls
 * ensureReady and checkComponent before the query.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class DatabaseQueryCallable implements Callable {

    public final int mode;

    public final ServiceHolder owner;

    /**
     * The three strings are passed unchanged, in this order, as the query arguments in every mode.
     */
    public final String firstArg;

    public final String secondArg;

    public final String thirdArg;

    public DatabaseQueryCallable(ServiceHolder holder, String first, String second, String third, int mode) {
        this.mode = mode;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
        this.owner = holder;
    }

    @Override
    public final Object call() {
        // The branches pair up (0 with 2, 1 with default), so editing one branch of a pair leaves
        // the other mode's behaviour unchanged.
        switch (mode) {
            case 0: {
                AnalyticsService service = owner.service;
                service.ensureReady();
                AnalyticsDatabase database = service.database;
                AnalyticsService.checkComponent(database);
                String third = thirdArg;
                return database.loadEntries(firstArg, secondArg, third);
            }
            case 1: {
                AnalyticsService service2 = owner.service;
                service2.ensureReady();
                AnalyticsDatabase database2 = service2.database;
                AnalyticsService.checkComponent(database2);
                String third2 = thirdArg;
                return database2.loadRecords(firstArg, secondArg, third2);
            }
            case 2: {
                AnalyticsService service3 = owner.service;
                service3.ensureReady();
                AnalyticsDatabase database3 = service3.database;
                AnalyticsService.checkComponent(database3);
                String third3 = thirdArg;
                return database3.loadEntries(firstArg, secondArg, third3);
            }
            default: {
                AnalyticsService service4 = owner.service;
                service4.ensureReady();
                AnalyticsDatabase database4 = service4.database;
                AnalyticsService.checkComponent(database4);
                String third4 = thirdArg;
                return database4.loadRecords(firstArg, secondArg, third4);
            }
        }
    }
}
