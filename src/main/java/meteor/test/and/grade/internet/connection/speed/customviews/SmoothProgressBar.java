/*
 * ProgressBar whose progress drawable is tinted with color, either at once through setColor or by
 * fading from the current tint over animationDuration ms through animateToColor, which hands each
 * blended frame to setColor.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import color.ColorTransition;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public int animationDuration = 900;
    public int color = 0;

    /**
     * The target is stored in color as soon as the fade starts, so a repeat call with that target
     * returns at once; frames then overwrite color through setColor.
     */
    public final void animateToColor(int colorToSet){
        if(colorToSet == color){
            return;
        }

        final ColorTransition colorTransition = new ColorTransition(color,colorToSet);

        ValueAnimator colorProgress = ValueAnimator.ofFloat(0f,1f);
        colorProgress.setDuration(animationDuration);
        colorProgress.addUpdateListener(valueAnimator -> {
            float progress = (float) valueAnimator.getAnimatedValue();
            float progressInverted = 1.0f - progress;

            int fromRed = colorTransition.getColorFrom().getRed();
            int fromGreen = colorTransition.getColorFrom().getGreen();
            int fromBlue = colorTransition.getColorFrom().getBlue();

            int toRed = colorTransition.getColorTo().getRed();
            int toGreen = colorTransition.getColorTo().getGreen();
            int toBlue = colorTransition.getColorTo().getBlue();

            // Linear blend per channel: halfway from (0,0,0) to (200,100,50) gives (100,50,25),
            // packed opaque by Color.rgb.
            int r = Math.round(fromRed * progressInverted + toRed * progress);
            int g = Math.round(fromGreen * progressInverted + toGreen * progress);
            int b = Math.round(fromBlue * progressInverted + toBlue * progress);

            int red = Math.min(r, 255);
            int green = Math.min(g, 255);
            int blue = Math.min(b, 255);
            red = Math.max(0, r);
            green = Math.max(0, g);
            blue = Math.max(0, b);

            setColor(Color.rgb(red,green,blue));

        });
        colorProgress.start();
        color = colorToSet;
    }

    /**
     * Equal colors return early, skipping repeated filter work.
     */
    public void setColor(int color) {
        if(this.color == color){
            return;
        }
        this.color = color;

        // mutate keeps the filter on this bar's drawable instead of state shared with drawables
        // from the same resource; SRC_ATOP tints only the drawable's own pixels.
        Drawable progressDrawable = getProgressDrawable().mutate();
        progressDrawable.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    /**
     * Read when animateToColor starts, so fades already running keep their old duration.
     */
    public void setColorChangeAnimationDuration(int animationDuration) {
         if(animationDuration == this.animationDuration){
             return;
         }
         this.animationDuration = animationDuration;
    }
}
