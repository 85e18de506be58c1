/*
 * Reads typed Remote Config values by layering an active store over a defaults store and controls
 * background update scheduling. Lookups try the active payload first, notify storage when a value
 * comes from it, fall back to defaults, and log keys found in neither. The stores searched are the
 * ones reachable through the ConfigGetter in storage, not this class's activeStore and
 * defaultsStore fields. Constructor arguments are kept as-is in public final fields that other
 * classes, such as BackgroundTask, read directly.
 */
package app.remoteconfig2;

import app.configstore.ConfigCacheStore;
import app.configstore.ConfigGetter;
import app.configstore.ConfigMetadataStore;
import app.configstore.ConfigSettings;
import app.configstore.ConfigUpdateScheduler;
import app.configstore.RemoteConfigPayload;

import app.fetch.ConfigFetcher;
import app.handlers.JobResultRepository;
import app.pipeline.SdkDataUsageLimitsMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade for reading Remote Config values and settings.
 */
public final class RemoteConfigManager {
    public final ConfigFetcher configFetcher;
    public final Executor executor;
    public final ConfigCacheStore activeStore;
    public final ConfigCacheStore defaultsStore;
    public final ConfigCacheStore fetchedStore;
    public final ConfigSettings settings;
    public final ConfigGetter storage;
    public final ConfigMetadataStore metadataStore;
    public final io.sentry.internal.debugmeta.c_2 debugMetaCache;
    public final JobResultRepository scheduler;

    public RemoteConfigManager(
            ConfigFetcher configFetcher,
            Executor executor,
            ConfigCacheStore activeStore,
            ConfigCacheStore defaultsStore,
            ConfigCacheStore fetchedStore,
            ConfigSettings settings,
            ConfigGetter storage,
            ConfigMetadataStore metadataStore,
            io.sentry.internal.debugmeta.c_2 debugMetaCache,
            JobResultRepository scheduler) {
        this.configFetcher = configFetcher;
        this.executor = executor;
        this.activeStore = activeStore;
        this.defaultsStore = defaultsStore;
        this.fetchedStore = fetchedStore;
        this.settings = settings;
        this.storage = storage;
        this.metadataStore = metadataStore;
        this.debugMetaCache = debugMetaCache;
        this.scheduler = scheduler;
    }

    /**
     * Turns an array of JSON objects into a list with one String-to-String HashMap per element, in
     * array order. An empty array gives an empty list, and a non-object element makes
     * getJSONObject throw JSONException. Values are read with getString, so each map holds them as
     * strings.
     */
    public static ArrayList parseJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList result = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
            result.add(map);
        }
        return result;
    }

    public final HashMap getAllValues() {
        ConfigGetter storage = this.storage;
        // A HashSet merges the two key sets, so a key present in both stores is visited once.
        HashSet<String> allStoredConfig = new HashSet<>();
        ConfigCacheStore active = storage.activeStore;
        allStoredConfig.addAll(ConfigGetter.getKeys(active));
        ConfigCacheStore defaults = storage.defaultsStore;
        allStoredConfig.addAll(ConfigGetter.getKeys(defaults));
        HashMap<String, SdkDataUsageLimitsMapper> result = new HashMap<>();
        for (String configKey : allStoredConfig) {
            // Each key is checked against active first. Only an active hit calls
            // notifyValueAccessed, a defaults-only key does not, and a key in neither store is
            // logged. Every branch stores a new SdkDataUsageLimitsMapper built with 18.
            if (ConfigGetter.getStringValue(active, configKey) != null) {
                storage.notifyValueAccessed(configKey, ConfigGetter.getPayload(active));
                result.put(configKey, new SdkDataUsageLimitsMapper(18));
            } else if (ConfigGetter.getStringValue(defaults, configKey) != null) {
                result.put(configKey, new SdkDataUsageLimitsMapper(18));
            } else {
                ConfigGetter.logMissingValue(configKey, "FirebaseRemoteConfigValue");
                result.put(configKey, new SdkDataUsageLimitsMapper(18));
            }
        }
        return result;
    }

    /**
     * Returns the active value for key, else the default, else 0. For example, a key holding 30
     * only in defaults returns 30 with no access notification, and a key in neither store is
     * logged and returns 0.
     */
    public final long getLong(String key) {
        ConfigGetter storage = this.storage;
        ConfigCacheStore activeStore = storage.activeStore;
        Long activeValue = null;
        RemoteConfigPayload activeConfig = ConfigGetter.getPayload(activeStore);
        long value = 0;
        if (activeConfig != null) {
            // getLong throws JSONException when the key is missing or its value cannot be read as
            // a long; catching it leaves activeValue null, so the lookup moves on to defaults.
            try {
                activeValue = activeConfig.values.getLong(key);
            } catch (JSONException ignored) {
            }
        }
        if (activeValue != null) {
            storage.notifyValueAccessed(key, ConfigGetter.getPayload(activeStore));
            value = activeValue;
        } else {
            ConfigCacheStore defaultsStore = storage.defaultsStore;
            RemoteConfigPayload defaultConfig = ConfigGetter.getPayload(defaultsStore);
            Long defaultValue = null;
            if (defaultConfig != null) {
                try {
                    defaultValue = defaultConfig.values.getLong(key);
                } catch (JSONException ignored) {
                }
            }
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                ConfigGetter.logMissingValue(key, "Long");
            }
        }
        return value;
    }

    /**
     * Writes the flag into the ConfigUpdateScheduler held in debugMetaCache.s; turning it off
     * while the set in debugMetaCache.r is non-empty also calls scheduleUpdate(0L).
     */
    public final void setDeveloperModeEnabled(boolean enabled) {
        io.sentry.internal.debugmeta.c_2 debugMetaCache = this.debugMetaCache;
        synchronized (debugMetaCache) {
            ((ConfigUpdateScheduler) debugMetaCache.s).inBackground = enabled;
            if (!enabled) {
                // Java monitors are reentrant, so locking debugMetaCache again while already
                // holding it does not deadlock.
                synchronized (debugMetaCache) {
                    if (!((LinkedHashSet) debugMetaCache.r).isEmpty()) {
                        ((ConfigUpdateScheduler) debugMetaCache.s).scheduleUpdate(0L);
                    }
                }
            }
        }
    }
}
