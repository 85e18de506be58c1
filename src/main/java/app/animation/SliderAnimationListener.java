/*
 * When a slider animation ends, starts a 110 ms snap animation from the slider's current x to the
 * x of the point at index, using the slider's interpolator. The new animator is stored on the
 * slider as snapAnimator. Its update and end events are routed through dispatchers built with this
 * listener and the codes 5 and 15.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import dispatch.AnimatorUpdateDispatcher;

import listeners.AnimatorListenerDispatcher;

import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

public final class SliderAnimationListener extends AnimatorListenerAdapter {
    public final TimeSlider slider;
    public final int index;

    public SliderAnimationListener(TimeSlider slider, int index) {
        this.slider = slider;
        this.index = index;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        TimeSlider slider = this.slider;
        slider.snapAnimator = android.animation.ValueAnimator.ofFloat(slider.currentX, slider.points[index].x);
        slider.snapAnimator.setDuration(110L);
        slider.snapAnimator.setInterpolator(slider.interpolator);
        final SliderAnimationListener self = this;
        slider.snapAnimator.addUpdateListener(new AnimatorUpdateDispatcher(self, 5));
        slider.snapAnimator.addListener(new AnimatorListenerDispatcher(self, 15));
        slider.snapAnimator.start();
    }
}
