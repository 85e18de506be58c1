/*
 * Draws a circular gauge: a thin outline circle, a thicker progress arc that starts at the top and
 * runs clockwise for sweepAngle degrees, a bold value text with its unit under it at the centre,
 * and an optional label near the top edge. Values become degrees through angleForValue. In
 * inverted mode the angle comes from maxValue minus the value, so lower values fill more of the
 * ring. setValue jumps to a value, animateValue animates the arc from the current sweepAngle, and
 * setPingValue changes only the text. onDraw skips until onMeasure has stored a nonzero width and
 * height.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import updates.ValueUpdateListener;

import androidx.core.content.res.ResourcesCompat;

import color.ColorTransition;

import transitions.ColorUpdateListener;

import ui.AppUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.R;

import java.text.DecimalFormat;
import java.text.Format;

public class Circle extends View {

    /**
     * Shown instead of a number whenever currentValue is negative.
     */
    private static final String NO_INTERNET_TEXT = "-";
    public final Paint arcPaint;
    public final Paint textPaint;
    public final Interpolator interpolator; // interpolator used for the arc animation
    /**
     * Centre text built by updateDescription. It is null until the first update: onDraw then shows
     * no value, and the inverted near-zero case uses the null to pick its first text.
     */
    public String valueText;
    /**
     * Pattern behind numberFormat; the constructor replaces it with the format attribute when that
     * is non-empty.
     */
    public String decimalPattern = "0.0";
    /**
     * Both sizes are set from the measure specs in onMeasure; zero means not yet measured.
     */
    public float viewHeight = 0f;
    public float viewWidth = 0f;
    public int color = Color.WHITE; // Color of the circle, default white
    public int textColor = Color.WHITE; // Color of the text at the center of the circle
    /**
     * Current arc length in degrees, read by onDraw; getValue returns this, not the value it came
     * from.
     */
    public float sweepAngle = 0;
    public float minValue = 0f;
    /**
     * Upper end of the value range: angleForValue clamps to it, and inverted mode subtracts values
     * from it.
     */
    public float maxValue = 360;
    /**
     * Last value given; it drives only the centre text.
     */
    public float currentValue;
    public int valueTextSize = 26; // Text size of the value, default 26
    public int labelTextSize = 16; // Text size of the label, default 16
    public int unitTextSize = 12; // Text size of the unit, default 12
    /**
     * In animateValue's inverted mode, a value at or below this is animated to maxValue degrees,
     * and each unit above it takes one degree off that.
     */
    public float maxAwesomePingValue = 100f;
    public boolean showInvertedValue = false;
    public ValueAnimator valueAnimator;
    /**
     * Set in onMeasure; the outline circle and the arc are both drawn at baseRadius minus padding.
     */
    public float baseRadius = 0f;
    public float strokeWidth = 5f; // Width of the outline of the circle
    public float arcWidth = 20f; // Width of the progress arc
    public float padding = 10f; // Default padding
    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    public String unit = ""; // The unit of display, default ""
    public String label = ""; // The label displayed, default ""
    public boolean showValueLabel = true;
    /**
     * Label baseline, measured down from the top edge before padding is added.
     */
    public int labelOffset = 8;
    /**
     * Distance from the value text baseline down to the unit text baseline.
     */
    public int unitOffset = 20;
    public int colorChangeAnimationTime = 900;

    /**
     * Font resource for the text; applied in the constructor only when positive.
     */
    public int typefaceResId = 0;

    public final void animateToColor(int color) {
        animateColor(color, colorChangeAnimationTime);
    }

    /**
     * Returns at once when newColor is already the current color. Otherwise it animates a fraction
     * from 0 to 1 over duration milliseconds and passes each step to a ColorUpdateListener along
     * with the transition between the two colors.
     */
    public final void animateColor(int newColor, int duration) {

        if (this.color == newColor) {
            return;
        }

        final ColorTransition transition = new ColorTransition(this.color, newColor);
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ColorUpdateListener(this, transition, 1));
        animator.start();
    }

    /**
     * Sets the centre text right away, then animates the arc over 950 ms. Negative values are
     * dropped unless inverted mode is on. In inverted mode with range 0..360 and
     * maxAwesomePingValue 100: 50 gives 360 degrees, and 150 gives 360-150+100 = 310. A value of
     * 500 gives 360-500, which is below zero, so 2 degrees. Zero or less is treated as 100000,
     * which also ends at 2 degrees while currentValue becomes 0.
     */
    public final void animateValue(final float valueToAnimateTo) {

        if (valueToAnimateTo < 0f && !showInvertedValue) {
            return;
        }

        currentValue = valueToAnimateTo;

        float val = valueToAnimateTo;
        // A non-positive reading in inverted mode is pushed far past maxValue so it gets the
        // smallest arc, while the text is driven from zero.
        if (showInvertedValue && val <= 0f) {
            val = 100000f;
            currentValue = 0f;
        }

        updateDescription();

        float degreesToAnimateTo = (showInvertedValue ? (maxValue - val) : val);

        // A zero or negative result still gets 2 degrees, so a stub of arc stays visible; for
        // example, a non-inverted 0 lands here.
        if (degreesToAnimateTo <= 0f) {
            degreesToAnimateTo = 2f;
        } else if (showInvertedValue && val > maxAwesomePingValue) {
            degreesToAnimateTo = maxValue - val + maxAwesomePingValue;
        } else if (showInvertedValue) {
            degreesToAnimateTo = maxValue;
        }

        // This local is the target. The animator below starts from the field this.sweepAngle.
        final float sweepAngle = angleForValue(degreesToAnimateTo);

        // Any arc animation still running is stopped before the field is replaced by the new one.
        if (valueAnimator!=null && valueAnimator.isRunning()) {
            valueAnimator.end();
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(this.sweepAngle, sweepAngle);
        valueAnimator.setDuration(950);
        // The anticipate-overshoot interpolator makes the arc swing back before moving and pass
        // the target before settling.
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueUpdateListener(this, 3));
        valueAnimator.start();
    }

    // maps value to angle
    public final float angleForValue(float value) {
        // Clamps into [minValue, maxValue] and not below 0, then scales so the range spans 360
        // degrees. With 0..100, 25 gives 90 degrees. With 10..110, 60 gives 360*60/100 = 216.
        if (value < 0) value = 0;
        if (value > maxValue) value = maxValue;
        if (value < minValue) value = minValue;
        float valueRange = maxValue - minValue;
        // An empty range would divide by zero, so it counts as 1.
        if (valueRange == 0) valueRange = 1;

        return ((360f * value) / valueRange);
    }

    /**
     * Rebuilds valueText from currentValue, then sets the accessibility content description to
     * that text and the unit joined by a space.
     */
    public final void updateDescription() {
        if (currentValue < 0.0f) {
            valueText = NO_INTERNET_TEXT;
        } else {
            // In inverted mode, a value within 0.1 of zero shows "∞" when valueText has never been
            // built and "0.0" after that.
            if (showInvertedValue && currentValue > -0.100000001f && currentValue < 0.100000001f) {
                if (valueText == null)
                    valueText = "∞";
                else
                    valueText = "0.0";
            } else {
                if (currentValue >= 100.0f) {
                    valueText = numberFormat.format(currentValue);
                } else {
                    valueText = numberFormat.format(currentValue);
                }
            }
        }
        setContentDescription(valueText + " " + unit);
    }

    public int getColor() {
        return color;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Base radius plus half the arc width; with baseRadius 100 and arcWidth 8 this is 104.
     */
    public float getRadius() {
        return baseRadius + arcWidth / 2f;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Returns the arc angle in degrees, not currentValue.
     */
    public float getValue() {
        return sweepAngle;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }

        // Draw circle
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, baseRadius - padding, arcPaint);

        // Draw arc
        arcPaint.setStrokeWidth(arcWidth);
        // The arc's bounding square is centred like the outline circle and inset by padding, so
        // both share radius baseRadius - padding. arcPaint was just widened to arcWidth for it.
        RectF rectF = new RectF(
                viewWidth / 2f - baseRadius + padding,
                viewHeight / 2f - baseRadius + padding,
                viewWidth / 2f + baseRadius - padding,
                viewHeight / 2f + baseRadius - padding
        );
        // Starts at -90 degrees, the top, and runs clockwise. An angle of zero or less is drawn as
        // 1 degree, which the round cap shows as a dot.
        canvas.drawArc(rectF, -90f, sweepAngle <= 0 ? 1 : sweepAngle, false, arcPaint);
        // Restores the thin width so the next frame's outline circle is not drawn at arcWidth.
        arcPaint.setStrokeWidth(strokeWidth);
        if (label != null && !label.isEmpty()) {
            textPaint.setTextSize(labelTextSize);
            // Text is centred on x because textPaint uses centre alignment; the label sits
            // labelOffset plus padding below the top.
            canvas.drawText(label, viewWidth / 2f, labelOffset + padding, textPaint);
        }

        if (showValueLabel && valueText != null) {
            textPaint.setTextSize(valueTextSize);
            // textPaint keeps this bold default typeface. From the second frame on, the label is
            // drawn in it too instead of any typefaceResId font.
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(valueText, viewWidth / 2f, viewHeight / 2f + padding, textPaint);

            textPaint.setTextSize(unitTextSize);
            canvas.drawText(unit, viewWidth / 2f, viewHeight / 2f + padding + unitOffset, textPaint);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // When the view is wider than tall, the radius is half the height; otherwise it is half
        // the width minus padding and 15 dp. At 300x200 px the radius is 100; at 200x300 px it is
        // 100 minus padding minus 15 dp.
        baseRadius = viewWidth > viewHeight ? viewHeight / 2f : viewWidth / 2f - padding - AppUtils.dpToPx(getContext(), 15);
        postInvalidate();

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
        // View.onMeasure sets the measured size again from its defaults, which for EXACTLY and
        // AT_MOST specs equal the spec sizes set just above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    /**
     * Changes the color at once with no animation; a later animateColor starts from this value.
     */
    public void setColor(int color) {
        this.color = color;
        if (arcPaint != null) {
            arcPaint.setColor(color);
            postInvalidate();
        }
    }

    public void setColorChangeAnimationTime(int colorChangeAnimationTime) {
        this.colorChangeAnimationTime = colorChangeAnimationTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxAwesomePingValue(float maxAwesomePingValue) {
        this.maxAwesomePingValue = maxAwesomePingValue;
    }

    /**
     * Accepts only a value of at least 0 that is above minValue. To move the range up past the old
     * max, call this before setMinValue. Going from 0..360 to 400..500 needs setMaxValue(500)
     * first, since setMinValue(400) would fail against 360.
     */
    public void setMaxValue(float maxValue) {
        if (maxValue < 0f) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " < 0");
        } else if (maxValue < this.minValue) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " + < mMinValue: " + this.minValue);
        } else if (maxValue == this.minValue) {
            throw new IllegalArgumentException("maxValue" + maxValue + " == mMinValue: " + this.minValue);
        } else {
            this.maxValue = maxValue;
        }
    }

    /**
     * Accepts only a value of at least 0 that is below maxValue. Neither range setter recomputes
     * sweepAngle.
     */
    public void setMinValue(float minValue) {
        if (minValue < 0f) {
            throw new IllegalArgumentException("minValue: " + minValue + " < 0");
        } else if (minValue > this.maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " > mMaxValue: " + this.maxValue);
        } else if (minValue == this.maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " == mMaxValue: " + this.maxValue);
        } else {
            this.minValue = minValue;
        }
    }

    /**
     * Throws ClassCastException for any Format that is not a DecimalFormat. The new format applies
     * from the next updateDescription.
     */
    public void setNumberFormat(Format format) {
        numberFormat = (DecimalFormat) format;
    }

    public void setShowInvertedValue(boolean showInvertedValue) {
        this.showInvertedValue = showInvertedValue;
    }

    public void setShowValueLabel(boolean show) {
        showValueLabel = show;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** Shows the given ping as the centre text, leaving the arc where it is. */
    public void setPingValue(float ping) {
        // Unlike setValue, negatives are accepted here and show as "-".
        this.currentValue = ping;
        updateDescription();
        postInvalidate();
    }

    /**
     * Moves the arc at once, without animation, and ignores negatives. In inverted mode the angle
     * is plainly maxValue minus value, with neither the 2-degree floor nor the maxAwesomePingValue
     * step of animateValue. With range 0..360, a value of 50 gives 310 degrees here but a full
     * ring there.
     */
    public void setValue(float value) {
        if (value < 0f) {
            return;
        }

        this.currentValue = value;
        updateDescription();
        this.sweepAngle = angleForValue(showInvertedValue ? (maxValue - value) : value);
        postInvalidate();
    }

    public Circle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Acquire values from the XML
        final TypedArray themedAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Circle, 0, 0);

        // In the layout editor, attributes are skipped and the field defaults stand, including the
        // "0.0" number format.
        if (!this.isInEditMode()) {
            try {
                color                         = themedAttributes.getColor         (0,  Color.WHITE);               // The color of the circle
                textColor                     = themedAttributes.getColor         (7,  Color.WHITE);               // Color of the value text
                minValue                      = themedAttributes.getInteger       (3,  0);                        // Set the min value of the range
                maxValue                      = themedAttributes.getInteger       (2,  360);                      // set the max value of the range
                unit                          = themedAttributes.getString        (12);                           // The unit of display
                // A missing unit becomes empty, so the content description and the unit text get
                // an empty string rather than null.
                if (unit == null) unit = "";
                typefaceResId                 = themedAttributes.getResourceId    (8,  0);                        // The typeface of the text
                // The initial value is converted against the min and max read just above, so those
                // reads must stay before this line.
                sweepAngle                    = angleForValue(themedAttributes.getInteger(13, 0));    // Initial value
                valueTextSize                 = themedAttributes.getDimensionPixelSize(11, AppUtils.dpToPx(context, 26)); // Text size of the value
                labelTextSize                 = themedAttributes.getDimensionPixelSize(9,  AppUtils.dpToPx(context, 16)); // Text size of the label
                unitTextSize                  = themedAttributes.getDimensionPixelSize(10, AppUtils.dpToPx(context, 12)); // Text size of the unit
                // Widths and padding are fixed dp values, not taken from attributes.
                strokeWidth                   = AppUtils.dpToPx(context, 1);    // Stroke width of the outline of the circle
                arcWidth                      = AppUtils.dpToPx(context, 8);    // Width of the progress circle
                padding                       = AppUtils.dpToPx(context, 4);    // Padding around the view
                label                         = themedAttributes.getString        (1);           // Label
                showValueLabel                = themedAttributes.getBoolean       (6,  true);    // Whether to show the value label in center of the circle
                showInvertedValue             = themedAttributes.getBoolean       (5,  false);   // Whether to invert the current value
                labelOffset                   = (int)getResources().getDimension(R.dimen.circle_label_offset); // Label & Value Text offset
                unitOffset                    = (int)getResources().getDimension(R.dimen.circle_unit_offset);  // Unit Text offset from the value
                String numberFormat           = themedAttributes.getString        (4);                            // Number format for the displayed text
                if (!TextUtils.isEmpty(numberFormat)) {
                    decimalPattern = numberFormat;
                }
                // Built from the attribute pattern, or from "0.0" when none was given.
                this.numberFormat = new DecimalFormat(decimalPattern);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if a read throws.
                themedAttributes.recycle();
            }
        }

        // Initialization, sets the color of the outline circle, the width...etc
        this.arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint draws both the outline circle and the arc. Stroke style keeps both as rings,
        // and the round cap rounds the arc ends.
        arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(strokeWidth);
        this.arcPaint.setColor(color);
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);


        // Initialisation, sets the size and color of the inner text
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(valueTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Zero means no font attribute, so the default typeface is kept.
        if (typefaceResId > 0) {
            // Set the typeface
            this.textPaint.setTypeface(ResourcesCompat.getFont(this.getContext(), typefaceResId));
        }
        this.interpolator = AnimationUtils.loadInterpolator(this.getContext(), android.R.interpolator.anticipate_overshoot);
    }
}
