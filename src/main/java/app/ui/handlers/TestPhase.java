/*
 * Speed-test phases: ready, started, finished, and running ping, download or upload.
 */
package app.ui.handlers;

public enum TestPhase {
    READY,
    STARTED,
    FINISHED,
    RUNNING_PING,
    RUNNING_DOWNLOAD,
    RUNNING_UPLOAD
}
