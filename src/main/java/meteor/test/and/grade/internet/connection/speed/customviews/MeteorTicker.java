package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;

import app.animation.MeteorValueUpdater;

/**
 * The meteor's frame loop: every delay ms each of the five dashes animates to a new random length;
 * until the view has a size it retries every 100 ms.
 */
public final class MeteorTicker implements Runnable {
    public final Meteor meteor;

    public MeteorTicker(Meteor meteor) {
        this.meteor = meteor;
    }

    @Override
    public void run() {
        // Before layout the size is zero. The loop retries every 100 ms, without animating, until
        // the view has a size.
        if (meteor.height == 0 || meteor.width == 0) {
            meteor.handler.postDelayed(this, 100);
            return;
        }
        // nextInt needs a positive bound; each dash moves to inset .. inset + progressLength - 1.
        if (meteor.progressLength >= 1) {
            for (int i = 0; i < 5; i++) {
                float to = meteor.random.nextInt(meteor.progressLength) + meteor.inset;
                // Each animation starts from the dash's current offset, so successive ticks
                // continue smoothly.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(meteor.offsets[i], to);
                valueAnimator.setDuration(meteor.delay);
                valueAnimator.setInterpolator(meteor.interpolator);
                valueAnimator.addUpdateListener(new MeteorValueUpdater(meteor, i));
                valueAnimator.start();
            }
        }
        // The loop reposts even when progressLength is below 1, so it keeps running and uses a
        // later valid length.
        meteor.handler.postDelayed(this, meteor.delay);
    }
}
