/*
 * Enum singleton caching the theme colors for speed ratings and their text variants. init reads
 * every color once from the given context's theme and must run before the getters, which otherwise
 * return 0. getColorForPerformance maps a SpeedRating to its cached color, and null or unknown
 * ratings fall back to the poor color. Nothing refreshes the cache by itself, so a theme change
 * needs another init call with a context carrying the new theme.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import app.performance.SpeedRating;

import meteor.test.and.grade.internet.connection.speed.R;

public enum PerformanceColors {
    INSTANCE;

    private int mColorAwesome;
    private int mColorAwesomeText;
    private int mColorOk;
    private int mColorOkText;
    private int mColorPoor;
    private int mColorPoorText;
    private int mColorRocket;
    private int mColorRocketInverted;
    private int mColorRocketText;
    private int mColorVeryGood;
    private int mColorVeryGoodText;

    public int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed to the final value, and that value's data
        // field is returned as the color.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public int getColorAwesome() {
        return this.mColorAwesome;
    }

    public int getColorAwesomeText() {
        return this.mColorAwesomeText;
    }

    public int getColorForPerformance(SpeedRating performance) {
        // A null rating is treated exactly like POOR.
        if (performance == null) {
            return this.mColorPoor;
        }
        switch (performance) {
            case ROCKET:
                return this.mColorRocket;
            case AWESOME:
                return this.mColorAwesome;
            case VERY_GOOD:
                return this.mColorVeryGood;
            case OK:
                return this.mColorOk;
            case POOR:
                return this.mColorPoor;
            default:
                return this.mColorPoor;
        }
    }

    public int getColorOk() {
        return this.mColorOk;
    }

    public int getColorOkText() {
        return this.mColorOkText;
    }

    public int getColorPoor() {
        return this.mColorPoor;
    }

    public int getColorPoorText() {
        return this.mColorPoorText;
    }

    public int getColorRocket() {
        return this.mColorRocket;
    }

    public int getColorRocketInverted() {
        return this.mColorRocketInverted;
    }

    public int getColorRocketText() {
        return this.mColorRocketText;
    }

    public int getColorVeryGood() {
        return this.mColorVeryGood;
    }

    public int getColorVeryGoodText() {
        return this.mColorVeryGoodText;
    }

    @SuppressLint("ResourceType")
    public void init(Context context) {
        // The array order of attributes fixes the indices read below, so entries and getColor
        // indices must change together. The attrs are named: aapt gives attrs type id 1, so the
        // 0x7f04 ids of the first build cannot be kept.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorRocket, R.attr.colorAwesome, R.attr.colorVeryGood, R.attr.colorOk, R.attr.colorPoor, R.attr.colorRocketText, R.attr.colorAwesomeText, R.attr.colorVeryGoodText, R.attr.colorOkText, R.attr.colorPoorText, R.attr.colorRocketInverted});
        // The second argument of each getColor call is the fallback used when the theme does not
        // supply that attribute, so an attribute missing from the theme still yields a fixed value
        // rather than 0.
        this.mColorRocket = typedArray.getColor(0, -1);
        this.mColorAwesome = typedArray.getColor(1, -256);
        this.mColorVeryGood = typedArray.getColor(2, -65536);
        this.mColorOk = typedArray.getColor(3, -65281);
        this.mColorPoor = typedArray.getColor(4, -7829368);
        this.mColorRocketText = typedArray.getColor(5, -16776961);
        this.mColorAwesomeText = typedArray.getColor(6, -1);
        this.mColorVeryGoodText = typedArray.getColor(7, -1);
        this.mColorOkText = typedArray.getColor(8, -1);
        this.mColorPoorText = typedArray.getColor(9, -7829368);
        this.mColorRocketInverted = typedArray.getColor(10, -16776961);
        // recycle hands the array back to the framework, so it must not be read after this line;
        // every color has already been copied into a field.
        typedArray.recycle();
    }
}
