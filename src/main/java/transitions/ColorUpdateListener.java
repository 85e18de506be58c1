package transitions;

import android.animation.ValueAnimator;

import color.ColorTransition;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Sets a Circle's colour on each frame of a 0 to 1 animation, blended along the transition. Kind 1
 * is the circle's arc colour, the only kind in use.
 */
public final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Circle circle;
    public final ColorTransition transition;
    public final int kind;

    public ColorUpdateListener(Circle circle, ColorTransition transition, int kind) {
        this.circle = circle;
        this.transition = transition;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce float values, as one made with ofFloat does; an int animator
        // makes the cast throw ClassCastException.
        circle.setColor(transition.blend((float) animator.getAnimatedValue()));
    }
}
