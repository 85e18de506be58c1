/*
 * Global-layout callback that runs one piece of setup after the view tree is laid out, chosen by
 * kind. Each branch first unregisters itself, so it runs only once. Kind 0 derives the floating
 * icon's sizes and six anchor points from the measured parent, then builds its views. Any other
 * kind creates and starts a DialogHelper on the given view for an activity.
 */
package monster.dialog;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.ui.handlers.AppBaseActivity;

import holiday.DialogHelper;

import android.view.ContextThemeWrapper;

import ui.AppUtils;

public final class MonsterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int kind;

    /**
     * Typed as Object because the branches cast them differently: kind 0 expects a
     * MonsterTouchController and a ContextThemeWrapper, other kinds an AppBaseActivity and a View.
     */
    public final Object target;
    public final Object view;

    public MonsterLayoutListener(int kind, Object target, Object view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 0:
                MonsterTouchController helpView = (MonsterTouchController) this.target;
                helpView.parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                helpView.width = helpView.parent.getMeasuredWidth();
                helpView.height = helpView.parent.getMeasuredHeight();
                // Example: if 80 dp converts to 240 px, a 1080 by 1920 parent gives size 216,
                // iconSize 123, labelSize 54 and textSize 10.
                helpView.size = helpView.width / 5;
                int maxSize = AppUtils.dpToPx(helpView.parent.getContext(), 80);
                if (helpView.size > maxSize) {
                    helpView.size = maxSize;
                }
                    helpView.iconSize = (int) (helpView.size / 1.75);
                    helpView.labelSize = helpView.size / 4;
                    helpView.textSize = helpView.labelSize / 5;
                    helpView.anchorPoints = new PointF[6];
                    // Three anchors per edge at a quarter, half and three quarters of the height
                    // (480, 960 and 1440 for height 1920). Left anchors sit a quarter of the icon
                    // past the left edge (x -54 for size 216), right anchors a quarter past the
                    // right edge (x 918 for width 1080).
                    helpView.anchorPoints[0] = new PointF(-helpView.size * 0.25f, (helpView.height / 4));
                    helpView.anchorPoints[1] = new PointF(-helpView.size * 0.25f, (helpView.height / 4) * 2);
                    helpView.anchorPoints[2] = new PointF(-helpView.size * 0.25f, (helpView.height / 4) * 3);
                    helpView.anchorPoints[3] = new PointF(helpView.width - helpView.size * 0.75f, (helpView.height / 4));
                    helpView.anchorPoints[4] = new PointF(helpView.width - helpView.size * 0.75f, (helpView.height / 4) * 2);
                    helpView.anchorPoints[5] = new PointF(helpView.width - helpView.size * 0.75f, (helpView.height / 4) * 3);
                // Built only now because buildViews needs the sizes and anchors just computed.
                helpView.buildViews((ContextThemeWrapper) view);
                break;
            default:
                View helpView1 = ((View) view);
                helpView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((AppBaseActivity) target).helper = new DialogHelper((ViewGroup) helpView1);
                ((AppBaseActivity) target).helper.start();
        }
    }
}
