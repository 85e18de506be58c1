/*
 * Loads the app performance configuration from a bundled raw JSON resource, builds one
 * AppPerformance per listed app sorted by name, and merges every app's per-rating thresholds into
 * one strictest set kept in requirements. ensureLoaded runs the parse lazily while apps is null,
 * and parseConfig ends by calling getResults. getResults pairs each app with its row in the
 * app_choice table through a Room query, putting every app into results and only apps with a
 * stored position other than -1 into matchedResults. chosenApps turns matchedResults into the
 * apps' AppPerformance entries. The two result lists are shared fields that each getResults call
 * clears and refills.
 */
package app.performance;

import android.app.Application;
import android.database.Cursor;

import app.database.AppChoiceDaoImpl;

import entity.AppChoice;

import io.sentry.ISpan;
import io.sentry.Sentry;

import model.AppItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import logging.Logger;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class PerformanceConfig {
    /**
     * Null means not loaded yet for ensureLoaded; once assigned, even to an empty list, the
     * resource is not read again.
     */
    public ArrayList apps;
    /**
     * Strictest threshold per rating across all apps, assigned near the end of parseConfig.
     */
    public PerformanceRequirements requirements;
    /**
     * One AppItem per app in apps order; it is final and cleared in place, so a caller holding
     * this list sees it rebuilt by the next getResults.
     */
    public final ArrayList results = new ArrayList();
    /**
     * The items of results that have a stored choice whose position is not -1, in the same order.
     */
    public final ArrayList matchedResults = new ArrayList();
    public final Application application;

    public PerformanceConfig(Application application) {
        this.application = application;
    }

    /**
     * Reads the whole resource as UTF-8 text in 1024-char chunks and parses it as one JSON object.
     */
    public final JSONObject readConfigJson() throws IOException, JSONException {
        InputStream is = application.getResources().openRawResource(R.raw.performance_config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException exception) {
            Logger.w(exception,"PerformanceConfig");
        } finally {
            // Runs whether or not reading failed; an IOException from close itself propagates to
            // the caller.
            is.close();
        }
        String jsonString = writer.toString();
        return new JSONObject(jsonString);
    }

    /**
     * Rebuilds results and matchedResults from the loaded apps and the stored choices, loading the
     * config first if needed.
     */
    public final ArrayList getResults() {
        ensureLoaded();
        ArrayList<AppPerformance> apps = this.apps;
        results.clear();
        matchedResults.clear();
        Iterator<AppPerformance> iterator = apps.iterator();
        AppPerformance appPerf;
        while (iterator.hasNext()) {
            appPerf = iterator.next();
            final AppChoiceDaoImpl appChoiceDao = SpeedTestDatabase.getInstance(application).appChoiceDao();
            final AppItem appItem = new AppItem();
            // -1 means no stored position and stays so unless a row is found.
            appItem.position = -1;
            appItem.performance = appPerf;
            String name = appPerf.name;
            // look up the stored choice for this app by name
            ISpan parentSpan = Sentry.getSpan();
            String choiceName = null;
            AppChoice db = null;
            ISpan span;
            // A Sentry child span wraps the query only when a span is active; it is finished in
            // the finally block.
            if (parentSpan != null) {
                span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao");
            } else {
                span = null;
            }
            // The query is borrowed from Room's pool with one bind slot and must be released after
            // use, which the finally block does.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
            // A null name binds NULL, and SQL's = never matches NULL, so such an app finds no row.
            if (name == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, name);
            }
            RoomDatabase database = (SpeedTestDatabase_Impl) appChoiceDao.database;
            database.assertNotSuspendingTransaction();
            // Plain query on the DAO's database, without cancellation support.
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                // Throws IllegalArgumentException if the table lacks either column.
                int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                // Only the first row is used (the SQL has limit 1); with no row, db stays null and
                // the app is not marked installed.
                if (cursor.moveToFirst()) {
                    if (!cursor.isNull(nameIndex)) {
                        choiceName = cursor.getString(nameIndex);
                    }
                    // The position is read even when the stored name is null.
                    int position = cursor.getInt(positionIndex);
                    db = new AppChoice(choiceName, position);
                }
            } finally {
                cursor.close();
                if (span != null) {
                    span.finish();
                }
                query.release();
            }
            // Examples: a row with position 2 gives installed true and position 2, so the item
            // lands in both lists; a row with position -1 lands only in results; no row leaves
            // installed unset here and the item lands only in results.
            if (db != null) {
                appItem.installed = true;
                appItem.position = db.position;
            }
            results.add(appItem);
            if (appItem.installed && appItem.position != -1)
                matchedResults.add(appItem);
        }
        // Returns the shared field itself, not a copy.
        return results;
    }

    /**
     * The chosen apps' entries, in the order of matchedResults, as the speed test page's results
     * list shows them (AppPerformanceActivity's pages follow the same order).
     */
    public final ArrayList chosenApps() {
        // Refreshes matchedResults from the database before reading it.
        getResults();
        ArrayList apps = new ArrayList();
        for (Object item : matchedResults) {
            apps.add(((AppItem) item).performance);
        }
        return apps;
    }

    /**
     * Builds apps from the "apps" array, sorts them by name, merges their requirements into the
     * strictest set, then fills the result lists.
     */
    public final void parseConfig(JSONObject jsonObject) throws JSONException {
        // An empty object returns before apps is assigned, leaving apps and requirements
        // unchanged.
        if (jsonObject.length() == 0) {
            return;
        }

        // Assigned before the merge below, so the ensureLoaded calls there find apps set and
        // return without re-reading.
        apps = new ArrayList();
        JSONArray jsonArray = jsonObject.getJSONArray("apps");
        for(int i = 0; i < jsonArray.length(); ++i) {
            Object companion = AppPerformance.Companion;
            JSONObject appJson = jsonArray.getJSONObject(i);
            AppPerformance app = new AppPerformance();
            try {
                // The value is unused; getString throws when "package" is missing, which skips the
                // remaining fields.
                appJson.getString("package");
                // Fields are read in order, so a missing or bad key leaves that field and all
                // later ones at their defaults; the app is still added below.
                app.name = appJson.getString("name");
                app.requirements = new PerformanceRequirements(appJson.getJSONArray("overall_requirements"));
                app.parseRules(appJson.getJSONArray("activities"));
                app.iconPath = appJson.getString("icon_path");
            } catch (JSONException exception) {
                Logger.w(exception, "AppPerformance");
            }
            apps.add(app);
        }

        // Null entries first, then by name; this order also decides which app seeds each rating in
        // the merge.
        Collections.sort(apps, new AppNameComparator());

        ArrayList<PerformanceRequirements> requirements = new ArrayList<>();
        //get configs and save to map
        ensureLoaded();
        // The sorted list built above.
        ArrayList<AppPerformance> list = this.apps;
        if (list.size() == 0) {
            ensureLoaded();
            list = this.apps;
        }
        for(AppPerformance app : list) {
            requirements.add(app.requirements);
        }

        //calculate most strict requirements
        PerformanceRequirements strictRequirements = new PerformanceRequirements();
        //init mRequirementMap
        strictRequirements.requirementMap = new HashMap();
        // Stricter wins per metric: highest minimum download and upload, lowest maximum latency.
        // Example: app A has AWESOME minDl 20, maxLat 50 and app B has minDl 30, maxLat 80; the
        // merged AWESOME gets minDl 30 and maxLat 50.
        for (PerformanceRequirements requirements1 : requirements) {
            for (SpeedRating rating : SpeedRating.values()) {
                long maxLatency = 0;
                long minDownload = 0;
                long minUpload = 0;
                SpeedRating mRating = null;
                // The first app seeds each rating with its own object, or with null for a rating
                // it lacks; containsKey is true afterwards even for a null value.
                if (!strictRequirements.requirementMap.containsKey(rating)) {
                    strictRequirements.requirementMap.put(rating, requirements1.getRequirement(rating));
                    continue;
                }
                // Each metric compares this app's threshold against the merged one so far.
                for (MetricType metricType : MetricType.values()) {
                    final long threshold = requirements1.getRequirement(rating).getThreshold(metricType);
                    if (!strictRequirements.requirementMap.containsKey(rating)) {
                        strictRequirements.requirementMap.put(rating, requirements1.getRequirement(rating));
                    } else {
                        final ComparisonDirection greaterBetter;
                        final long threshold2 = strictRequirements.getRequirement(rating).getThreshold(metricType);
                        switch (metricType) {
                            case DOWNLOAD:
                                greaterBetter = ComparisonDirection.GREATER_BETTER;
                                break;
                            case UPLOAD:
                                greaterBetter = ComparisonDirection.GREATER_BETTER;
                                break;
                            case LATENCY:
                                greaterBetter = ComparisonDirection.SMALLER_BETTER;
                                break;
                            default:
                                greaterBetter = ComparisonDirection.SMALLER_BETTER;
                                break;
                        }
                        // Download and upload keep the larger value, for example 30 over 20.
                        if (greaterBetter == ComparisonDirection.GREATER_BETTER) {
                            if (threshold > threshold2) {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        minDownload = threshold;
                                        break;
                                    case UPLOAD:
                                        minUpload = threshold;
                                        break;
                                    case LATENCY:
                                        maxLatency = threshold;
                                        break;
                                }

                            } else {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        minDownload = threshold2;
                                        break;
                                    case UPLOAD:
                                        minUpload = threshold2;
                                        break;
                                    case LATENCY:
                                        maxLatency = threshold2;
                                        break;
                                }
                            }
                        } else {
                            // Latency keeps the smaller value, for example 50 over 80.
                            if (threshold < threshold2) {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        minDownload = threshold;
                                        break;
                                    case UPLOAD:
                                        minUpload = threshold;
                                        break;
                                    case LATENCY:
                                        maxLatency = threshold;
                                        break;
                                }

                            } else {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        minDownload = threshold2;
                                        break;
                                    case UPLOAD:
                                        minUpload = threshold2;
                                        break;
                                    case LATENCY:
                                        maxLatency = threshold2;
                                        break;
                                }
                            }
                        }
                        mRating = rating;
                    }
                }
                // A new record replaces the seeded entry rather than changing it, so the first
                // app's own requirement objects keep their values.
                PerformanceRequirement rm = new PerformanceRequirement();
                rm.rating = mRating;
                rm.maxLatency = maxLatency;
                rm.minDownload = minDownload;
                rm.minUpload = minUpload;
                // Reached only for a later app, so the entry is replaced by the merged record.
                strictRequirements.requirementMap.put(rating, rm);
            }
        }
        // set AWESOME to a multiple
        float multiplier = 1.0f;
        SpeedRating key = SpeedRating.AWESOME;
        HashMap<SpeedRating, PerformanceRequirement> requirementMap = strictRequirements.requirementMap;
        final long minDownload = requirementMap.get(key).minDownload;
        final long minUpload = (requirementMap.get(key)).minUpload;
        final long maxLatency = (requirementMap.get(key)).maxLatency;
        // The product is a float and Math.round(float) returns an int, so results fit the int
        // range; with multiplier 1.0, values below 2^24 come back unchanged.
        final long round = Math.round(minDownload * multiplier);
        final long round2 = Math.round(minUpload * multiplier);
        final long round3 = Math.round(maxLatency * multiplier);
        SpeedRating rating2 = SpeedRating.AWESOME;
        // Replaces AWESOME in the merged map with a scaled copy; the apps' own maps are untouched.
        PerformanceRequirement rm2 = new PerformanceRequirement();
        rm2.rating = rating2;
        rm2.maxLatency = round3;
        rm2.minDownload = round;
        rm2.minUpload = round2;
        requirementMap.put(key, rm2);
        this.requirements = strictRequirements;
        // The config is loaded at this point, so this fills results and matchedResults.
        getResults();
    }

    /**
     * Parses the config only while apps is null; returns true only when that parse ran without an
     * exception in this call.
     */
    public final boolean ensureLoaded() {
        if (apps == null) {
            try {
                parseConfig(readConfigJson());
                // Also true when parseConfig returned early on an empty object and apps stayed
                // null.
                return true;
            } catch (IOException | JSONException exception) {
                // Read and parse failures are logged, and the method returns false.
                Logger.w(exception,"PerformanceConfig");
            }
        }
        return false;
    }

    /**
     * Null entries sort first; otherwise names compare with String.compareTo, which is
     * case-sensitive, so "Z" sorts before "a".
     */
    static final class AppNameComparator implements Comparator<AppPerformance> {
        @Override
        public final int compare(AppPerformance app1, AppPerformance app2) {
            if (app1 == null)
                return (app2 == null) ? 0 : -1;
            if (app2 == null)
                return 1;
            return app1.name.compareTo(app2.name);
        }
    }
}
