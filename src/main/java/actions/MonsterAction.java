package actions;

/**
 * A screen's monster step: shows its monster dialog once the monster overlay is on screen
 * (MonsterTouchController.setVisibilityListener calls it at once when the overlay is already there).
 */
public interface MonsterAction {
    /**
     * May run immediately while the listener is being registered, so the screen must be ready
     * before it registers.
     */
    void showMonsterDialog();
}
