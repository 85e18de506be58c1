package overlay;

/**
 * A step run when a monster animation ends.
 */
public interface Action {
    /**
     * Called after a monster animation has ended, not while it runs.
     */
    void run();
}
