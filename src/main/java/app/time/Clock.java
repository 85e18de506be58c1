package app.time;

/**
 * Interface for time services.
 */
public interface Clock {
    /**
     * Returns the current time in milliseconds.
     *
     * @return current time in milliseconds
     */
    long getTimeMillis();
}
