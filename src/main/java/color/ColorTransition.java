package color;

import android.graphics.Color;

/** The start and end colours of a colour animation, split into their RGB parts. */
public final class ColorTransition {
    private final Rgb colorFrom;
    private final Rgb colorTo;

    public ColorTransition(int colorFrom, int colorTo) {
        this.colorFrom = new Rgb(colorFrom);
        this.colorTo = new Rgb(colorTo);
    }

    public Rgb getColorFrom() {
        return colorFrom;
    }

    public Rgb getColorTo() {
        return colorTo;
    }

    /** Blends the two colours linearly; progress 0 gives the start colour, 1 the end colour. */
    public int blend(float progress) {
        // At progress 0.25, going from red 200 to 100 gives 200 × 0.75 + 100 × 0.25 = 175.
        float inverted = 1.0f - progress;
        int red = Math.round(colorFrom.getRed() * inverted + colorTo.getRed() * progress);
        int green = Math.round(colorFrom.getGreen() * inverted + colorTo.getGreen() * progress);
        int blue = Math.round(colorFrom.getBlue() * inverted + colorTo.getBlue() * progress);
        // Progress outside 0 to 1 goes past either end: 0 to 255 at 1.2 gives 306, which is
        // clamped to 255. Alpha is dropped, so the result is opaque.
        return Color.rgb(Math.min(255, Math.max(0, red)), Math.min(255, Math.max(0, green)),
                Math.min(255, Math.max(0, blue)));
    }

    /** One colour's red, green and blue parts, each 0 to 255. */
    public static final class Rgb {
        private final int red;
        private final int green;
        private final int blue;

        public Rgb(int color) {
            // Only red, green and blue are kept. Alpha is not.
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }
    }
}
