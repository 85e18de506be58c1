/*
 * Animation listener that, on each frame of a ValueAnimator, moves a side sheet's margin from
 * startMargin toward 0 and re-lays out the view.
 */
package app.sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.animation.Interpolation;
import app.location.LocationPermissionState;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Animates margin changes on side sheets.
 */
public final class MarginAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final SideSheetBehavior behavior;
    public final ViewGroup.MarginLayoutParams params;
    public final int startMargin;
    public final View view;

    public MarginAnimator(SideSheetBehavior behavior, ViewGroup.MarginLayoutParams params,
                          int startMargin, View view) {
        this.behavior = behavior;
        this.params = params;
        this.startMargin = startMargin;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Interpolation.lerp gets the animated fraction with startMargin and 0 as its ends, and
        // the result is written through the updateMargin of the LocationPermissionState held in
        // behavior.c.
        LocationPermissionState edgeHelper = behavior.c;
        int margin = Interpolation.lerp(animator.getAnimatedFraction(), startMargin, 0);
        edgeHelper.updateMargin(params, margin);
        // Changing the layout params fields alone does not re-lay out the view, so requestLayout
        // is needed for the new margin to show.
        view.requestLayout();
    }
}
