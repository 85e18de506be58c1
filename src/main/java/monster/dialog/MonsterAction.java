/*
 * Runs one follow-up step on a MonsterTouchController, picked by the kind code fixed at
 * construction. The controller passes these objects to its animators' moveTo and animateSize calls
 * and to snapToEdge. Every branch reads or writes the controller's public fields directly, so most
 * kinds need the views, anchorPoints and animators that buildViews and attachTo set up.
 */
package monster.dialog;

import android.view.View;

import overlay.Action;
import overlay.MonsterHost;

import prefs.PreferencesManager;

import ui.Analytics;

public final class MonsterAction implements Action {

    /**
     * Selects the branch in run(); codes 0 to 7 have their own case, and any other value, such as
     * the 8 used by cancelDrag, takes the default.
     */
    public final int kind;

    public final MonsterTouchController owner;

    public MonsterAction(MonsterTouchController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // Hides the container; snapToEdge passes this kind with its off-screen slide.
                View container = owner.container;
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Jumps the container to the current anchor with zero duration; showMonster passes
                // this kind after reading the saved position.
                owner.animationHelper.moveTo(owner.container, owner.anchorPoints[owner.position].x, owner.anchorPoints[owner.position].y, 0, 0, null, null);
                break;
            case 2:
                // Sends the drop-target icon back to y = height, below the bottom edge.
                owner.animationHelper.moveTo(owner.monsterIcon, owner.monsterIcon.getX(), owner.height, 0, 130);
                break;
            case 3:
                // Only a screen that hosts the monster turns it off.
                if (owner.parent.getContext() instanceof MonsterHost) {
                    Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_x");
                    // snapToEdge slides the container off screen with kind 0 to hide it, and the
                    // stored flag keeps it off.
                    owner.snapToEdge();
                    PreferencesManager.getInstance().setMonsterEnabled(false);
                }
                break;
            case 4:
                int closest = 0;
                // Nearest-anchor search by straight-line distance from the container's corner; the
                // start value height * width serves as a large bound, and ties keep the lower
                // index.
                float smallest = (float) (owner.height * owner.width);
                for(int i = 0; i < owner.anchorPoints.length; i = i + 1) {
                    float labelX = owner.anchorPoints[i].x - owner.container.getX();
                    float labelY = owner.anchorPoints[i].y - owner.container.getY();
                    float distance = (float) Math.sqrt((labelY * labelY + labelX * labelX));
                    if (distance < smallest) {
                        smallest = distance;
                        closest = i;
                    }
                }
                // With six anchors, indexes 3 to 5 lie on the right edge, so the label moves to
                // the container's left corner; left-edge anchors put it at size - labelSize
                // instead.
                if (closest >= owner.anchorPoints.length / 2) {
                    if (owner.label.getX() != 0) {
                        owner.animationHelper.moveTo(owner.label, 0, owner.label.getY(), 0, 300);
                    }
                }
                else {
                    if (owner.label.getX() == 0.0f) {
                        owner.animationHelper.moveTo(owner.label, owner.size - owner.labelSize, owner.label.getY(), 0, 300);
                    }
                }

                owner.position = closest;
                // The chosen anchor is saved before the overshoot move starts, so buildViews and
                // showMonster restore it later.
                PreferencesManager.getInstance().savePosition(owner.position);
                owner.animationHelper.moveTo(owner.container, owner.anchorPoints[closest].x, owner.anchorPoints[closest].y, 0, 300, null, owner.overshoot);
                // Ending the drag here lets showLabel act again.
                owner.dragged = false;
                break;
            case 5:
                // Centres the shrunk container over the enlarged icon; with size 120 the container
                // is 100 wide, so each axis shifts by (120 - 100) / 2 = 10.
                owner.container.setX(owner.monsterIcon.getX() + (owner.size - owner.size/1.2f)/2);
                owner.container.setY(owner.monsterIcon.getY() + (owner.size - owner.size/1.2f)/2);
                owner.viewAnimator.animateSize(owner.label, owner.labelSize, 100, null);
                break;
            case 6:
                // Lets the drop target be entered again once it has shrunk back, undoing the block
                // set in onTouch.
                owner.enabled = true;
                break;
            case 7:
                if (owner.container != null) {
                    // Lowers the container by a quarter of its height to undo the lift in
                    // showLabel, then re-enables the touch handling that showLabel turned off.
                    owner.monsterAnimator.moveTo(owner.container, owner.container.getX(), owner.container.getY() + owner.container.getHeight() / 4, 0, 150, () -> owner.setInteractive(true), null);
                }
                break;
            default:
                // Returns the container to the current anchor with overshoot; cancelDrag reaches
                // this branch through kind 8.
                owner.  animationHelper.moveTo(owner.container, owner.anchorPoints[owner.position].x, owner.anchorPoints[owner.position].y, 0, 300, null, owner.overshoot);
        }
    }
}
