/*
 * Positions a monster dialog once its host layout has been measured, then animates the monster
 * icon into the dialog's icon slot. SimpleMonsterDialog.display registers one listener per display
 * call. On the first layout pass the listener unregisters itself. It then places the dialog above
 * anchorList with an arrow aimed at it, or places it vertically by mode. When both the icon and
 * the root view exist, it locks the host, drops the host's monster icon and shadow to the host
 * height, and resizes the container before MonsterMoveAction runs with the target point.
 */
package monster.dialog;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import android.view.ContextThemeWrapper;

import animations.ViewAnimator;

import java.util.Random;

import ui.AppUtils;

public final class DialogLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SimpleMonsterDialog dialog;
    /**
     * Vertical placement used when there is no anchor list: 1 puts the dialog at the bottom of the
     * parent, and any other value centres it.
     */
    public final int mode;

    public DialogLayoutListener(SimpleMonsterDialog simpleMonsterDialog, int n) {
        this.dialog = simpleMonsterDialog;
        this.mode = n;
    }

    @Override
    public final void onGlobalLayout() {
        SimpleMonsterDialog simpleMonsterDialog = this.dialog;
        // Removed first so positioning runs once; otherwise every later layout pass, including the
        // one caused by adding the overlay below, would reposition and re-animate.
        simpleMonsterDialog.host.parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        MonsterTouchController host = simpleMonsterDialog.host;
        int n = host.parent.getMeasuredHeight();
        RecyclerView recyclerView = simpleMonsterDialog.anchorList;
        float iconWidth = 0.0f;
        if (recyclerView != null) {
            // Covers the anchor list and places the dialog with its arrow above it.
            ContextThemeWrapper themedContext = simpleMonsterDialog.themedContext;
            // The transparent overlay matches the list's size and sits at the list's on-screen
            // position, covering it.
            simpleMonsterDialog.overlay = new View(themedContext);
            int width = simpleMonsterDialog.anchorList.getWidth();
            int height = simpleMonsterDialog.anchorList.getHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            simpleMonsterDialog.overlay.setLayoutParams(layoutParams);
            simpleMonsterDialog.overlay.setBackgroundColor(0);
            View anchor = simpleMonsterDialog.anchorList;
            Random random = AppUtils.random;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            simpleMonsterDialog.overlay.setX(location[0]);
            simpleMonsterDialog.overlay.setY(location[1]);
            host.parent.addView(simpleMonsterDialog.overlay);
            int anchorTop = location[1];
            View rootView = simpleMonsterDialog.rootView;
            int top = anchorTop - rootView.getHeight();
            View arrowView = simpleMonsterDialog.arrowView;
            // Puts the dialog's bottom a quarter arrow height above the anchor top, clamped at 0.
            // With anchor top 800, root height 300 and arrow height 40 the result is 800 - 300 -
            // 10 = 490; with anchor top 200 it would be -110, clamped to 0.
            float f = top - arrowView.getHeight() / 4;
            rootView.setY(f < 0.0f ? 0.0f : f);
            float rootWidth = rootView.getWidth();
            // Right-aligns the arrow inside the root's right padding, with a further 10 dp gap.
            arrowView.setX(rootView.getX() + rootWidth - rootView.getPaddingRight() - arrowView.getWidth() - AppUtils.dpToPx(simpleMonsterDialog.themedContext, 10));
            float anchorX = simpleMonsterDialog.anchorList.getX();
            // Equals anchorX plus width × 3 / 6.8, about 44% of the list width; a 680 px list
            // gives 680 / 3.4 / 2 × 3 = 300.
            float targetX = simpleMonsterDialog.anchorList.getWidth() / 3.4f / 2.0f * 3.0f + anchorX;
            float arrowY = arrowView.getY();
            simpleMonsterDialog.animator.moveTo(simpleMonsterDialog.arrowView, targetX, arrowY, 0, 200);
        } else {
            // With parent height 1000 and root height 400, mode 1 gives 600 (bottom edge flush)
            // and any other mode gives 500 - 200 = 300 (centred).
            int n2 = this.mode != 1 ? n / 2 - simpleMonsterDialog.rootView.getHeight() / 2 : n - simpleMonsterDialog.rootView.getHeight();
            simpleMonsterDialog.rootView.setY(n2);
        }
        View iconView = simpleMonsterDialog.iconView;
        if (iconView != null) {
            iconWidth = iconView.getWidth();
        }
        View icon = simpleMonsterDialog.iconView;
        View rootView;
        PointF pointF;
        if (icon != null && (rootView = simpleMonsterDialog.rootView) != null) {
            float x = icon.getX();
            // Offsets the icon's position by the root view's position, including the Y just set
            // above, and by its left padding, giving the point in parent coordinates that the
            // monster moves to.
            float targetX = rootView.getX() + x + rootView.getPaddingLeft();
            float y = icon.getY();
            float targetY = rootView.getY() + y;
            pointF = new PointF(targetX, targetY);
        } else {
            pointF = null;
        }
        if (pointF != null) {
            // The host is locked only when a target point exists; if the icon or the root view is
            // missing, nothing is animated and locked is left unchanged.
            host.locked = true;
            ViewAnimator moveAnimator = host.animationHelper;
            View monsterIcon = host.monsterIcon;
            moveAnimator.moveTo(monsterIcon, monsterIcon.getX(), host.height, 0, 100);
            host.animationHelper.moveTo(host.shadow, 0.0f, host.height, 0, 100);
            // The container is resized to the dialog icon's width, and the MonsterMoveAction built
            // from the target point is handed over with that resize.
            host.viewAnimator.animateSize(host.container, iconWidth, 100, new MonsterMoveAction(host, pointF));
        }
    }
}
