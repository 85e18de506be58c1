package overlay;

/**
 * A screen that shows the monster overlay; told when the monster is tapped.
 */
public interface MonsterHost {
    /**
     * Called on each tap. What happens next is up to the host.
     */
    void onMonsterClick();
}
