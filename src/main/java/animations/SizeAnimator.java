/*
 * Animates from the view's current width to the target side; each frame writes the rounded value
 * into both layout dimensions, and the shared interpolator, if set, applies to every later call.
 */
package animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import overlay.Action;

/**
 * Resizes a square view (the monster icon, its container, its label) to a new side length, then
 * runs an optional end action. A container's first child, the icon, takes the same size.
 */
public final class SizeAnimator {

    public Interpolator interpolator;

    public void animateSize(final View view, float size, int duration, final Action endAction) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        // Starts from getWidth(), so a view not yet laid out starts at 0; from width 48 to size 96
        // it grows through 48 to 96.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getWidth(), size);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // Rounds each frame value, so 72.6 becomes 73, and width and height stay equal whole
            // pixels.
            int side = Math.round((Float) animation.getAnimatedValue());
            setSize(view, side);
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                setSize(((ViewGroup) view).getChildAt(0), side);
            }
        });
        if (endAction != null) {
            // onAnimationEnd also fires after a cancel, so the end action runs then too.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        animator.start();
    }

    private static void setSize(View view, int side) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params is left as it is for that frame.
        if (params == null) {
            return;
        }
        params.width = side;
        params.height = side;
        view.setLayoutParams(params);
    }
}
