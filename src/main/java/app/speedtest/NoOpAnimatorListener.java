/*
 * An animator listener that overrides nothing, so every callback keeps AnimatorListenerAdapter's
 * empty default.
 */
package app.speedtest;

import android.animation.AnimatorListenerAdapter;

public final class NoOpAnimatorListener extends AnimatorListenerAdapter {
}
