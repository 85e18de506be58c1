package updates;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Moves a Circle's arc to the animated sweep angle on each frame. Kind 3 is the arc value, the
 * only kind in use.
 */
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Circle circle;
    public final int kind;

    public ValueUpdateListener(Circle circle, int kind) {
        this.circle = circle;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce floats. postInvalidate lets this run off the UI thread.
        circle.sweepAngle = (float) animator.getAnimatedValue();
        circle.postInvalidate();
    }
}
