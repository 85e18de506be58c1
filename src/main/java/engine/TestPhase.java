package engine;

/**
 * Phases of one speed test run, from before the start to the stored result.
 */
public enum TestPhase {
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_PREPARING,
    DOWNLOAD_STARTED,
    DOWNLOAD_RUNNING,
    UPLOAD_PREPARING,
    UPLOAD_STARTED,
    UPLOAD_RUNNING,
    UPLOAD_FINISHED,
    COMPLETED;

    /** Set when the SDK reports that this phase failed. */
    public boolean error;

    /**
     * Set on the shared constant, so it holds only the latest report's flag.
     */
    public void setError(boolean error) {
        this.error = error;
    }
}
