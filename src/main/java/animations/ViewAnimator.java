package animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import overlay.Action;

/**
 * Moves a view to a point (its x and y together), then runs an optional end action.
 */
public final class ViewAnimator {

    /** Used when a call passes no interpolator. */
    public Interpolator interpolator;
    /** The set of the latest move, so that a caller can cancel it. */
    public AnimatorSet animatorSet;

    /**
     * The default interpolator eases in and out.
     */
    public ViewAnimator(Context context) {
        this.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
    }

    public void moveTo(View view, float x, float y, int delay, int duration) {
        moveTo(view, x, y, delay, duration, null, null);
    }

    /** A duration of 0 or less takes 310 ms; a delay is set only when positive. */
    public void moveTo(View view, float x, float y, int delay, int duration, final Action endAction, Interpolator interpolator) {
        if (view == null) {
            return;
        }
        // Each call replaces this reference, so only the latest move can be cancelled through it.
        // Earlier moves keep running.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolator != null ? interpolator : this.interpolator);
        if (delay > 0) {
            animatorSet.setStartDelay(delay);
        }
        // With only an end value given, each animator starts from the view's current x or y.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "x", x), ObjectAnimator.ofFloat(view, "y", y));
        animatorSet.setDuration(duration > 0 ? duration : 310);
        // The end action also runs when the set is cancelled, because cancel is followed by
        // onAnimationEnd.
        if (endAction != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        animatorSet.start();
    }
}
