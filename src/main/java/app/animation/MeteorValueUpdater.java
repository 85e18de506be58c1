package app.animation;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

/**
 * Each instance writes one slot of the view's shared offsets array, so several animators
 * can drive one Meteor at once.
 */
public final class MeteorValueUpdater implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final Meteor view;
    public final int index;

    public MeteorValueUpdater(Meteor view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(android.animation.ValueAnimator animator) {
        Meteor view = this.view;
        float[] values = view.offsets;
        // Only slot index is touched, and it must be within offsets. postInvalidate, unlike
        // invalidate, may be called off the UI thread.
        values[index] = (float) animator.getAnimatedValue();
        view.postInvalidate();
    }
}
