/*
 * Supplies side-dependent geometry for a SideSheetBehavior: each method switches on edge, where 0
 * reads the parent's left edge and the left margin, and any other value the right ones. Offsets
 * are built from the behavior's A, B, C, D and E fields. Several methods build on
 * getExpandedOffset and getHiddenOffset, so changing either shifts slide fractions and release
 * decisions together. MarginAnimator reaches updateMargin through the LocationPermissionState
 * type.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.location.LocationPermissionState;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Provides the necessary logic to calculate and apply sidesheet shift/behavior.
 */
public final class SideSheetEdgeHelper extends LocationPermissionState {
    public final SideSheetBehavior behavior;
    public final int edge;

    public SideSheetEdgeHelper(SideSheetBehavior behavior, int edge) {
        this.edge = edge;
        this.behavior = behavior;
    }

    @Override
    public final int getHiddenOffset() {
        switch (edge) {
            case 0:
                return -behavior.B - behavior.E;
            default:
                return behavior.C;
        }
    }

    @Override
    public final int getMaxViewPosition() {
        switch (edge) {
            case 0:
                return behavior.E;
            default:
                return behavior.C;
        }
    }

    @Override
    public final int getMinViewPosition() {
        switch (edge) {
            case 0:
                return -behavior.B;
            default:
                return getExpandedOffset();
        }
    }

    @Override
    public final int getOuterEdge(View view) {
        switch (edge) {
            case 0:
                return view.getRight() + behavior.E;
            default:
                return view.getLeft() - behavior.E;
        }
    }

    @Override
    public final int getParentInnerEdge(CoordinatorLayout parent) {
        switch (edge) {
            case 0:
                return parent.getLeft();
            default:
                return parent.getRight();
        }
    }

    @Override
    public final int getEdgeId() {
        // Maps edge 0 to 1 and every other edge to 0.
        switch (edge) {
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public final boolean isExpandingOutwards(float xVelocity) {
        // A velocity of exactly zero counts as outward for neither edge.
        switch (edge) {
            case 0:
                return xVelocity > 0;
            default:
                return xVelocity < 0;
        }
    }

    @Override
    public final boolean isReleasedCloserToHiddenEdge(View child) {
        // Both midpoints use integer division. For edge 0 with expanded 16 and hidden -316 the
        // threshold is 166, so a right side at 100 is closer to hidden; for other edges with C =
        // 1080 and expanded 764 the threshold is 922.
        switch (edge) {
            case 0:
                return child.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
            default:
                return child.getLeft() > (getExpandedOffset() + behavior.C) / 2;
        }
    }

    @Override
    public final boolean isSwipeSignificant(float xVelocity, float yVelocity) {
        // A mostly horizontal swipe faster than the velocity threshold counts
        switch (edge) {
            // Both cases run the same test, so edge does not change the result: velocities (600,
            // 100) count, while (600, 700) and (400, 0) do not.
            case 0:
                if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (Math.abs(xVelocity) > 500) {
                        return true;
                    }
                }
                return false;
            default:
                if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (Math.abs(xVelocity) > 500) {
                        return true;
                    }
                }
                return false;
        }
    }

    @Override
    public final boolean shouldHide(View child, float xVelocity) {
        switch (edge) {
            case 0:
                // With A = 0.1, a left side of 0 and a velocity of 10, the sum is 1.0, above 0.5,
                // so the sheet hides.
                return Math.abs(child.getLeft() + (behavior.A * xVelocity)) > 0.5f;
            default:
                return Math.abs(child.getRight() + (behavior.A * xVelocity)) > 0.5f;
        }
    }

    @Override
    public final int getSheetMargin(ViewGroup.MarginLayoutParams params) {
        switch (edge) {
            case 0:
                return params.leftMargin;
            default:
                return params.rightMargin;
        }
    }

    @Override
    public final float calculateSlideOffset(int state) {
        // Gives the fraction from hidden (0) to expanded (1). For edge 0 with hidden -316 and
        // expanded 16, state -150 gives 166 / 332 = 0.5; for other edges with C = 1080 and
        // expanded 764, state 922 gives 158 / 316 = 0.5. Equal end points make the denominator
        // zero, and the float division yields NaN or infinity instead of throwing.
        switch (edge) {
            case 0:
                float llUpper = getHiddenOffset();
                return (state - llUpper) / (getExpandedOffset() - llUpper);
            default:
                return ((float) behavior.C - state) / (behavior.C - getExpandedOffset());
        }
    }

    @Override
    public final void updateMargin(ViewGroup.MarginLayoutParams params, int margin) {
        switch (edge) {
            case 0:
                params.leftMargin = margin;
                break;
            default:
                params.rightMargin = margin;
                break;
        }
    }

    @Override
    public final void updateMarginForPosition(ViewGroup.MarginLayoutParams params, int sheetBottom,
                         int marginAnimationTarget) {
        // Nothing changes once sheetBottom exceeds C. Otherwise edge 0 takes marginAnimationTarget
        // directly, while other edges use the gap C - sheetBottom, for example 1080 - 1000 = 80.
        switch (edge) {
            case 0:
                if (sheetBottom <= behavior.C) {
                    params.leftMargin = marginAnimationTarget;
                }
                break;
            default:
                if (sheetBottom <= behavior.C) {
                    params.rightMargin = behavior.C - sheetBottom;
                }
                break;
        }
    }

    @Override
    public final int getOuterMargin(ViewGroup.MarginLayoutParams params) {
        switch (edge) {
            case 0:
                return params.leftMargin;
            default:
                return params.rightMargin;
        }
    }

    @Override
    public final int getExpandedOffset() {
        // Clamped at 0: with C = 1080, B = 300 and E = 16, other edges expand to 764, and edge 0
        // expands to D + 16 unless that sum is negative.
        switch (edge) {
            case 0:
                return Math.max(0, behavior.D + behavior.E);
            default:
                return Math.max(0, behavior.C - behavior.B - behavior.E);
        }
    }
}
