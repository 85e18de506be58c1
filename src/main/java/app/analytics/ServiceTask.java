/*
 * Runs one of two requests on the wrapped service's context, chosen by mode. Mode 0 runs the
 * remote client's thread and initialization checks, builds a record and enqueues a mode-13
 * DispatchTask carrying the callback. Any other mode writes the context's enabled flag to the
 * callback through the response writer.
 */
package app.analytics;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import app.task.DispatchTask;

public final class ServiceTask
        implements Runnable {

    public final int mode;

    public final com.google.android.gms.internal.measurement.U_2 callback;

    public final AppMeasurementDynamiteService service;

    public ServiceTask(AppMeasurementDynamiteService dynamiteService, com.google.android.gms.internal.measurement.U_2 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.service = dynamiteService;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                RemoteServiceClient client = this.service.c.getRemoteClient();
                client.checkOnWorkerThread();
                client.checkInitialized();
                RemoteConfigRecord record =
                        client.buildRecord(false);
                client.enqueue(new DispatchTask(client, record,
                        callback, 13));
                return;
            default:
                AppMeasurementDynamiteService dynamiteService =
                        this.service;
                ResponseWriter writer =
                        dynamiteService.c.responseWriter;
                ServiceContext.checkPresent(writer);
                ServiceContext context =
                        dynamiteService.c;
                // A null enabled value is written as false.
                boolean enabled = context.enabled != null && context.enabled.booleanValue();
                writer.writeBoolean(callback, enabled);
                return;
        }
    }
}
