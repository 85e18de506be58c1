/*
 * Runs one of several unrelated jobs through the Callable interface, picking the job by taskType
 * and casting target and argument to the types that job needs. Jobs 0 and 1 persist data: two
 * fetch limits into shared preferences, and a payload's JSON into an app-private file. Jobs 2 to 4
 * serialize an object through the same writer into a byte array that call returns. Job 5 lazily
 * creates the instance held in D_2.h, and every other taskType forwards a list to a
 * KeyedListHandler. A mismatched target or argument type fails with ClassCastException when call
 * runs, not at construction.
 */
package app.remoteconfig2;

import app.configstore.ConfigCacheStore;
import app.configstore.ConfigMetadataStore;
import app.configstore.RemoteConfigPayload;
import app.configstore.SpeedTestFragment;

import android.content.Context;

import app.core2.AppController;
import app.lists.KeyedListHandler;

import io.sentry.C1_2;
import io.sentry.M_2;
import io.sentry.O0_2;
import io.sentry.X0_2;
import io.sentry.android.core.D_2;
import io.sentry.android.core.SentryAndroidOptions;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.Callable;

public final class BackgroundTask implements Callable {
    /**
     * Selects the job in call: 0 to 5 have their own cases, and any other value, including a
     * negative one, takes the default branch.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    public BackgroundTask(int taskType, Object target, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException {
        switch (taskType) {
            case 0:
                RemoteConfigManager manager = (RemoteConfigManager) target;
                FetchSettings fetchLimits = (FetchSettings) argument;
                ConfigMetadataStore metadataStore = manager.metadataStore;
                // Holding metadataStore.lock keeps the two values from interleaving with other
                // writers that synchronize on the same lock.
                synchronized (metadataStore.lock) {
                    // commit writes to disk before returning, so both values are stored once call
                    // returns; its boolean success result is not checked.
                    metadataStore.preferences.edit()
                        .putLong("fetch_timeout_in_seconds", fetchLimits.fetchTimeoutInSeconds)
                        .putLong("minimum_fetch_interval_in_seconds", fetchLimits.minimumFetchIntervalInSeconds)
                        .commit();
                }
                return null;
            case 1:
                ConfigCacheStore fileStore = (ConfigCacheStore) target;
                RemoteConfigPayload config = (RemoteConfigPayload) argument;
                SpeedTestFragment fileHolder = fileStore.storageClient;
                // Synchronizing on the holder keeps this write from overlapping other code that
                // locks the same object for this file.
                synchronized (fileHolder) {
                    // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that
                    // name rather than appending; an IOException here, including an unsupported
                    // encoding from getBytes, propagates out of call.
                    FileOutputStream output = fileHolder.context.openFileOutput(fileHolder.fileName, 0);
                    try {
                        output.write(config.json.toString()
                            .getBytes("UTF-8"));
                    } finally {
                        // Closing in finally releases the file even when encoding or writing
                        // throws.
                        output.close();
                    }
                }
                return null;
            case 2: {
                M_2 envelopeWriter = (M_2) target;
                C1_2 requestEnvelope = (C1_2) argument;
                // The writer wraps an in-memory buffer using the charset in X0_2.d, so nothing
                // touches disk, and try-with-resources closes both streams when the block exits.
                try (
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, X0_2.d))
                ) {
                    envelopeWriter.x(requestEnvelope, writer);
                    return outputStream.toByteArray();
                }
            }
            case 3: {
                M_2 envelopeWriter = (M_2) target;
                O0_2 updateEnvelope = (O0_2) argument;
                // Same in-memory serialization as case 2, for an O0_2 argument.
                try (
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, X0_2.d))
                ) {
                    envelopeWriter.x(updateEnvelope, writer);
                    return outputStream.toByteArray();
                }
            }
            case 4: {
                M_2 envelopeWriter = (M_2) target;
                io.sentry.clientreport.b_2 clientReport = (io.sentry.clientreport.b_2) argument;
                // Same in-memory serialization as case 2, for a b_2 argument from
                // io.sentry.clientreport.
                try (
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, X0_2.d))
                ) {
                    envelopeWriter.x(clientReport, writer);
                    return outputStream.toByteArray();
                }
            }
            case 5:
                Context appContext = (Context) target;
                SentryAndroidOptions options = (SentryAndroidOptions) argument;
                // The unlocked test skips the lock once D_2.h is set, and the second test inside
                // the lock stops two threads that both saw null from each building an instance.
                if (D_2.h == null) {
                    synchronized (D_2.class) {
                        if (D_2.h == null) {
                            // getApplicationContext is stored instead of the given Context, so the
                            // shared instance does not hold on to an Activity or other short-lived
                            // context.
                            D_2.h = new D_2(appContext.getApplicationContext(), options);
                        }
                    }
                }
                return D_2.h;
            default:
                // Fallback for every unmatched taskType: the controller's viewCache must hold a
                // String, used as the key for handing the argument list to the handler in
                // controller.listeners.
                AppController controller = (AppController) target;
                String tag = (String) controller.viewCache;
                ((KeyedListHandler) controller.listeners).handleList(tag, (List) argument);
                return null;
        }
    }
}
