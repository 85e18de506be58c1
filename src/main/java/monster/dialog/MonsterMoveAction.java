package monster.dialog;

import android.graphics.PointF;

import overlay.Action;

/**
 * Runs when the monster has shrunk to the dialog icon's size: moves it onto the dialog icon, at a
 * point in the parent's coordinates.
 */
public final class MonsterMoveAction implements Action {

    public final MonsterTouchController host;
    public final PointF point;

    public MonsterMoveAction(MonsterTouchController host, PointF point) {
        this.host = host;
        this.point = point;
    }

    @Override
    public void run() {
        // The host's container is what moves, not the icon. The point is in the parent's
        // coordinates.
        host.animationHelper.moveTo(host.container, point.x, point.y, 0, 100);
    }
}
