// Stands in for the Firebase Remote Config library (com.google.firebase:firebase-config), which no
// served package provides: only the members the app calls. Values are kept as strings; defaults
// answer until a fetched set is activated. The fetch reads a JSON object {"entries": {key: value}}
// from the URL in the system property "meteor.remoteconfig.url" (a local stand-in server); with no
// URL set, the fetch fails and the defaults stay in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String URL_PROPERTY = "meteor.remoteconfig.url";

    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** True when newly fetched values were activated, false when the cached fetch was reused. */
    public Task<Boolean> fetchAndActivate() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            return Tasks.forException(new IOException("No remote config server set (" + URL_PROPERTY + ")"));
        }
        return Tasks.call(executor, () -> {
            fetch();
            return activate();
        });
    }

    private void fetch() throws IOException {
        FirebaseRemoteConfigSettings current;
        synchronized (this) {
            current = settings;
            if (fetched != null || (lastFetchMillis != 0 && System.currentTimeMillis() - lastFetchMillis
                    < current.getMinimumFetchIntervalInSeconds() * 1000L)) {
                return;
            }
        }
        String url = System.getProperty(URL_PROPERTY);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeout = (int) (current.getFetchTimeoutInSeconds() * 1000L);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != 200) {
                throw new IOException("Remote config fetch failed: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject entries = new JSONObject(body.toString("UTF-8")).optJSONObject("entries");
            Map<String, String> values = new HashMap<>();
            if (entries != null) {
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, String.valueOf(entries.get(key)));
                }
            }
            synchronized (this) {
                fetched = values;
                lastFetchMillis = System.currentTimeMillis();
            }
        } catch (org.json.JSONException e) {
            throw new IOException("Remote config response is not JSON", e);
        } finally {
            connection.disconnect();
        }
    }

    private synchronized boolean activate() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /**
     * An active value that is not a number gives 0.0 here, even when the default is numeric; the
     * library falls back to the default in that case.
     */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Truncates the double reading, so "1.9" gives 1 and longs beyond 2^53 lose precision; the
     * library parses a long, so "1.9" there falls back to the default, then 0.
     */
    public long getLong(String key) {
        return (long) getDouble(key);
    }

    /**
     * Only true, 1, yes and on count as true here, and any other active value gives false without
     * trying the default; the library also accepts t and y, and falls back to the default for a
     * value that is neither true nor false.
     */
    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
