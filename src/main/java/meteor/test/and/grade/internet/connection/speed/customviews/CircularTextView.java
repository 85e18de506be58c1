/*
 * Shows a speed rating as text on a coloured badge. setPerformance turns a SpeedRating into a
 * localised label, and setColorByResult picks the matching background drawable (the shadowed one
 * when showShadow is set) and a text color from PerformanceColors. The constructor applies the
 * single-character style and shadow flag before the rating, so they shape its label and
 * background. The label and label color attributes come after it and override it. Since the color
 * is read with a white default, the rating's text color never survives construction.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import ui.PerformanceColors;
import ui.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import meteor.test.and.grade.internet.connection.speed.R;

import logging.Logger;

import app.performance.SpeedRating;

/**
 * A text view showing a performance rating, with a background and text color matching the rating.
 */
public class CircularTextView extends AppCompatTextView {
    /**
     * Text color used when the XML gives no label color.
     */
    public static final int defaultLabelColor = Color.parseColor("#FFFFFF");
    /**
     * When true, setLabelText keeps only the first char of the text.
     */
    public boolean singleCharacter = false;
    /**
     * Selects the shadowed drawables; read only when a rating is applied.
     */
    public boolean showShadow = false;

    public CircularTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        final Resources res = context.getResources();
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.circular_text_size));

        final TypedArray themedAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CircularTextView, 0, 0);

        // A failure while reading attributes is logged as a warning and the rest of this block is
        // skipped, so inflation still completes.
        try {
            this.setStyle(themedAttributes.getBoolean(3, false)); // Show only the first character, in bold
            this.setShowShadow(themedAttributes.getBoolean(4, false)); // Use the shadowed background
            // The XML integer goes through setPerformance(int): 1 to 4 select OK to ROCKET, and
            // anything else gives POOR.
            this.setPerformance(themedAttributes.getInteger(2, 0)); // Set background image based on ranking
            // A null or empty label attribute leaves the rating's label in place.
            this.setLabelText(themedAttributes.getString(0)); // Set text
            this.setLabelTextColor(themedAttributes.getColor(1, defaultLabelColor)); // Set label color

        } catch (Exception ex) {
            Logger.w(ex,"CircularTextView");
        } finally {
            themedAttributes.recycle();
        }
        this.setGravity(17);

        // 10 dp horizontal and 5 dp vertical padding, the same values setColorByResult applies
        // again.
        int padding = AppUtils.dpToPx(getContext(), 10);
        int paddingV = AppUtils.dpToPx(getContext(),5);

        setPaddingRelative(padding, paddingV, padding, paddingV);
    }

    private void setColorByResult(SpeedRating result) {
        int img;
        int textCol;
        switch(result) {
            case OK:
                img = showShadow ? R.drawable.circle_ok_shadow : R.drawable.circle_ok;
                textCol = PerformanceColors.INSTANCE.getColorOkText();
                break;
            case VERY_GOOD:
                img = showShadow ? R.drawable.circle_very_good_shadow : R.drawable.circle_very_good;
                textCol = PerformanceColors.INSTANCE.getColorVeryGoodText();
                break;
            case AWESOME:
                img = showShadow ? R.drawable.circle_awesome_shadow : R.drawable.circle_awesome;
                textCol = PerformanceColors.INSTANCE.getColorAwesomeText();
                break;
            case ROCKET:
                img = showShadow ? R.drawable.circle_rocket_shadow : R.drawable.circle_rocket;
                textCol = PerformanceColors.INSTANCE.getColorRocketText();
                break;
            default: // SpeedRating.POOR
                img = showShadow ? R.drawable.circle_poor_shadow : R.drawable.circle_poor;
                textCol = PerformanceColors.INSTANCE.getColorPoorText();
        }

        // Set the image for the circle
        setBackgroundResource(img);
        this.setTextColor(textCol);
        this.setGravity(17);

        int padding = AppUtils.dpToPx(getContext(), 10);
        int paddingV = AppUtils.dpToPx(getContext(),5);

        // Applied again after the background change, since a background drawable with its own
        // padding can replace the view's padding.
        setPaddingRelative(padding, paddingV, padding, paddingV);
    }

    /**
     * Maps the XML integer to a rating; 0 and any value outside 1 to 4 give POOR.
     */
    private void setPerformance(int performance) {
        switch(performance) {
            case 1:
                setPerformance(SpeedRating.OK);
                break;
            case 2:
                setPerformance(SpeedRating.VERY_GOOD);
                break;
            case 3:
                setPerformance(SpeedRating.AWESOME);
                break;
            case 4:
                setPerformance(SpeedRating.ROCKET);
                break;
            default:
                setPerformance(SpeedRating.POOR);
        }
    }

    public void setLabelText(String labelText) {
        // Null or empty text leaves the current text unchanged.
        if (labelText == null || labelText.isEmpty())
            return;
        // Single-character mode shows only the first char, so "Awesome" would become "A".
        if(singleCharacter) {
            this.setText(String.valueOf(labelText.charAt(0)));
        } else {
            this.setText(labelText);
        }
        this.postInvalidate();
    }

    public void setLabelTextColor(int labelTextColor) {
        this.setTextColor(labelTextColor);
        this.postInvalidate();
    }

    /**
     * Only stores the flag; the background changes on the next setPerformance call.
     */
    public void setShowShadow(boolean shadow) {
        this.showShadow = shadow;
        this.postInvalidate();
    }

    /**
     * Passing false clears the flag but leaves an earlier bold typeface in place.
     */
    public void setStyle(boolean singleCharacter) {
        this.singleCharacter = singleCharacter;
        if(singleCharacter) {
            this.setTypeface(this.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Null is ignored. Each case loads the localised rating name and restyles the badge;
     * setLabelText then applies the single-character rule.
     */
    public void setPerformance(SpeedRating result) {
        if(result == null) {
            return;
        }
        String label;
        switch(result) {
            case OK:
                label = this.getResources().getString(R.string.performance_ok);
                setColorByResult(result);
                break;
            case VERY_GOOD:
                label = this.getResources().getString(R.string.performance_very_good);
                setColorByResult(result);
                break;
            case AWESOME:
                label = this.getResources().getString(R.string.performance_awesome);
                setColorByResult(result);
                break;
            case ROCKET:
                label = this.getResources().getString(R.string.performance_rocket);
                setColorByResult(result);
                break;
            default: // SpeedRating.POOR
                label = this.getResources().getString(R.string.performance_poor);
                setColorByResult(result);
        }
        setLabelText(label);
    }
}
