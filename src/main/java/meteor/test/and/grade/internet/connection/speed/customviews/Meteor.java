/*
 * Draws a ring against one edge of the view with five dashes trailing away from it, their lengths
 * taken from offsets, over a solid background. The constructor reads colors and the edge from
 * layout attributes. onMeasure stores the size, derives radius from the shorter side and rebuilds
 * the gradient on fillPaint, which paints the dashes, while strokePaint paints the ring in color.
 * A view wider than tall puts the ring at the left or right, otherwise at the top or bottom. start
 * and stop post or remove ticker on handler, and setValue turns a level into delay, inset and
 * progressLength.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;



import color.ColorTransition;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.R;

import java.util.Random;

import app.animation.EdgePosition;

public class Meteor extends View {

    /**
     * Raw sizes from the last onMeasure; both stay 0 until then, and onDraw and setValue do
     * nothing while either is 0.
     */
    public int height = 0;
    public int width = 0;
    /**
     * Default only: outside edit mode the constructor replaces it with pixels (12 at density 2),
     * and it is the ring's stroke width.
     */
    public float lineWidth = 6; //dp
    /**
     * Likewise replaced with pixels (5 at density 2); it is the dash thickness set on fillPaint.
     */
    public float dotSize = 2.5f; //dp
    /**
     * Set by onMeasure to half the shorter side minus half lineWidth, so the stroked ring's outer
     * edge meets the view's edges; height 100 with lineWidth 12 gives 44.
     */
    public float radius = 0;
    /**
     * One length per dash: random in [0, 250) pixels from the constructor, then animated by the
     * ticker while running.
     */
    public final float[] offsets = new float[5];
    /**
     * Edge the ring sits on; stays TOP in edit mode or for any unknown attribute value.
     */
    public EdgePosition position = EdgePosition.TOP;
    /**
     * Ring color and start of the dash gradient; animateColor and setColor change it.
     */
    public int color = 0;
    public int gradientColor = 0;
    /**
     * Painted over the whole view at the start of each draw; taken only from a ColorDrawable
     * background, otherwise left at 0.
     */
    public int backgroundColor = 0;

    /**
     * setValue replaces this with 200 - 100 * value, e.g. 100 for value 1.
     */
    public int delay = 500;

    public int colorAnimationTime = 900;
    public final Random random = new Random();
    public final Handler handler = new Handler();
    /**
     * Scratch coordinates reused by onDraw for the start of each dash.
     */
    public float pointX = 0;
    public float pointY = 0;
    /**
     * Both set by setValue: inset is the ring's diameter and progressLength the scaled travel
     * length.
     */
    public int progressLength = 0;
    public int inset = 0;
    /**
     * True while ticker has been posted by start; start posts only when this is false.
     */
    public boolean running = false;
    public final MeteorTicker ticker = new MeteorTicker(this);

    /**
     * Draws the dashes and carries the gradient shader, while strokePaint draws the ring outline.
     */
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Interpolator interpolator;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are skipped in the layout editor, leaving the field defaults.
        if (!isInEditMode()) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Meteor, 0, 0);
            try {
                // Attributes are read by index within the Meteor styleable: index 1 is the main
                // color, index 0 the gradient end and index 2 the edge.
                color = ta.getColor(1,Color.WHITE);
                gradientColor = ta.getColor(0,Color.BLUE);
                // Convert the dp defaults to pixels with the screen density.
                lineWidth = 6 * context.getResources().getDisplayMetrics().density;
                dotSize = 2.5f * context.getResources().getDisplayMetrics().density;
                Drawable bodyDrawable = getBackground();
                if (bodyDrawable instanceof ColorDrawable) {
                    ColorDrawable cd = (ColorDrawable) bodyDrawable;
                    backgroundColor = cd.getColor();
                }
                int position = ta.getInteger(2,0);
                setPosition(position);
            } finally {
                // The TypedArray is returned to the pool once read, even if a read throws.
                ta.recycle();
            }
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(dotSize);
        // Once updateShader installs a gradient, the shader replaces this color when drawing;
        // round caps give each dash rounded ends.
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setColor(color);

        for (int i = 0; i < 5; i++) {
            offsets[i] = random.nextInt(250);
        }

        interpolator = AnimationUtils.loadInterpolator(getContext(),android.R.interpolator.accelerate_cubic);
    }

    /**
     * Builds a clamped linear gradient from color to gradientColor along a diagonal chosen by the
     * edge's numeric value, using the current width and height, which are 0 before measuring. Any
     * value outside 0..3 throws.
     */
    private Shader getShader() {
        Shader shader;
        switch (this.position.getValue()) {
            case 1:
                shader = new LinearGradient(0, height, width, 0, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 0:
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 2:
                shader = new LinearGradient(width, 0, 0, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 3:
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            default:
                throw new IllegalArgumentException("Position wrong");
        }
        return shader;
    }

    /**
     * Maps 0..3 to TOP, BOTTOM, RIGHT, LEFT; any other value falls back to TOP.
     */
    private void setPosition(int position) {
        switch (position) {
            case 0:
                this.position = EdgePosition.TOP;
                break;
            case 1:
                this.position = EdgePosition.BOTTOM;
                break;
            case 2:
                this.position = EdgePosition.RIGHT;
                break;
            case 3:
                this.position = EdgePosition.LEFT;
                break;
            default:
                this.position = EdgePosition.TOP;
                break;
        }
    }

    /**
     * Fades color from its current value to targetColor over colorAnimationTime ms by blending
     * each RGB channel linearly on every frame. The result is opaque because alpha is not carried.
     * Only the field changes, so the ring shows the new value when it next draws.
     */
    public final void animateColor(int targetColor) {
        final ColorTransition colorTransition = new ColorTransition(color, targetColor);

        ValueAnimator colorProgress = ValueAnimator.ofFloat(0f, 1f);
        colorProgress.setDuration(colorAnimationTime);
        colorProgress.addUpdateListener(valueAnimator -> {
            float progress = (float) valueAnimator.getAnimatedValue();
            float progressInverted = 1.0f - progress;

            int fromRed = colorTransition.getColorFrom().getRed();
            int fromGreen = colorTransition.getColorFrom().getGreen();
            int fromBlue = colorTransition.getColorFrom().getBlue();
            int toRed = colorTransition.getColorTo().getRed();
            int toGreen = colorTransition.getColorTo().getGreen();
            int toBlue = colorTransition.getColorTo().getBlue();

            // Halfway from red (255,0,0) to blue (0,0,255), 127.5 rounds to 128, giving
            // (128,0,128).
            int r = Math.round(fromRed * progressInverted + toRed * progress);
            int g = Math.round(fromGreen * progressInverted + toGreen * progress);
            int b = Math.round(fromBlue * progressInverted + toBlue * progress);

            // Clamp each channel to 0..255 before packing.
            int red = Math.min(255, Math.max(0, r));
            int green = Math.min(255, Math.max(0, g));
            int blue = Math.min(255, Math.max(0, b));

            color = Color.rgb(red, green, blue);
        });
        colorProgress.start();
    }

    /**
     * Must run again whenever color, gradientColor, width or height change, since the gradient's
     * endpoints and colors are fixed when it is built.
     */
    public final void updateShader() {
        Shader shader = getShader();
        fillPaint.setShader(shader);
    }

    /**
     * Stopping first clears running and removes any queued ticker, so start reposts ticker from a
     * clean state.
     */
    public final void start() {
        stop();

        if (handler != null) {
            if (!running) {
                running = true;
                handler.post(ticker);
            }
        }
    }

    /**
     * Removes any queued run of ticker and clears running; does nothing when not running.
     */
    public final void stop() {
        if (handler != null) {
            if (running) {
                if (ticker != null) {
                    running = false;
                    handler.removeCallbacks(ticker);
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skip drawing until onMeasure has given a size.
        if (height == 0 || width == 0)
            return;

        canvas.drawColor(backgroundColor);

        // Landscape: the ring sits at the left for LEFT and at the right for every other edge, and
        // the dashes run horizontally.
        if (width > height) {
            if (position == EdgePosition.LEFT) {
                // Top dash runs along the top edge, starting just right of the ring and extending
                // right by offsets[0].
                pointX = radius;
                pointY = fillPaint.getStrokeWidth();
                canvas.drawLine(pointX + 1.5f * fillPaint.getStrokeWidth(), pointY - fillPaint.getStrokeWidth() / 2f, pointX + fillPaint.getStrokeWidth() + offsets[0], pointY - fillPaint.getStrokeWidth() / 2f, fillPaint);

                // The middle three dashes start on the ring at 0°, 34° and -34° about the center
                // (height/2, height/2) and run right; radius 44 and height 100 put the 0° start at
                // x 94.
                pointX = (float) ((height / 2) + radius * Math.cos(Math.toRadians(0)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(pointX, pointY , pointX + offsets[1], pointY, fillPaint);

                pointX = (float) ((height / 2) + radius * Math.cos(Math.toRadians(34)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(34)));
                canvas.drawLine(pointX, pointY , pointX + offsets[2], pointY, fillPaint);

                pointX = (float) ((height / 2) + radius * Math.cos(Math.toRadians(-34)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(-34)));
                canvas.drawLine(pointX, pointY , pointX + offsets[3], pointY, fillPaint);

                pointX = radius;
                pointY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(pointX + 1.5f * fillPaint.getStrokeWidth(), pointY + fillPaint.getStrokeWidth() / 2f, pointX + fillPaint.getStrokeWidth() + offsets[4], pointY + fillPaint.getStrokeWidth() / 2f, fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                // Center x is radius + lineWidth/2, which equals height/2 (44 + 6 = 50 for height
                // 100), matching the dash center.
                canvas.drawCircle(radius + strokePaint.getStrokeWidth() / 2f, height / 2, radius, strokePaint);

            } else {

                // Mirror of the left layout: the ring's center is at width - height/2, and the
                // dashes run left from it with the offsets subtracted.
                pointX = width - radius;
                pointX = pointX - fillPaint.getStrokeWidth() / 2f;
                pointY = fillPaint.getStrokeWidth() / 2f;
                canvas.drawLine(pointX, pointY, pointX - offsets[0], pointY, fillPaint);

                // cos(0) is 1, so this dash starts at the ring's leftmost point.
                pointX = (float) (width - (height / 2) - radius * Math.cos(Math.toRadians(0)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(pointX, pointY, pointX - offsets[1], pointY, fillPaint);

                pointX = (float) (width - (height / 2) - radius * Math.cos(Math.toRadians(-34)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(-34)));
                canvas.drawLine(pointX, pointY, pointX - offsets[2], pointY, fillPaint);

                pointX = (float) (width - (height / 2) - radius * Math.cos(Math.toRadians(34)));
                pointY = (float) ((height / 2) + radius * Math.sin(Math.toRadians(34)));
                canvas.drawLine(pointX, pointY, pointX - offsets[3], pointY, fillPaint);

                pointX = width - radius;
                pointX = pointX - fillPaint.getStrokeWidth() / 2f;
                pointY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(pointX, pointY + fillPaint.getStrokeWidth() / 2f, pointX - offsets[4], pointY + fillPaint.getStrokeWidth() / 2f, fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width - radius - strokePaint.getStrokeWidth() / 2f, height / 2, radius, strokePaint);
            }
        } else {
            // Portrait: the ring sits at the top for TOP and at the bottom for every other edge;
            // the dashes run vertically, shifted up by a quarter of the dot size.
            if (position == EdgePosition.TOP) {

                // The outer dashes sit at the left and right edges at the ring's center height.
                pointX = 0;
                pointY = width / 2;
                canvas.drawLine(pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f, pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f + offsets[0], fillPaint);

                // The inner dashes start on the lower half of the ring at 90°, 57.5° and 122.5° (y
                // grows downward) and run down by their offsets.
                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(90)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(90)));
                canvas.drawLine(pointX, pointY - fillPaint.getStrokeWidth() / 4f, pointX, pointY - fillPaint.getStrokeWidth() / 4f + offsets[1], fillPaint);

                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(57.5)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(57.5)));
                canvas.drawLine(pointX, pointY - fillPaint.getStrokeWidth() / 4f, pointX, pointY - fillPaint.getStrokeWidth() / 4f + offsets[2], fillPaint);

                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(122.5)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(pointX, pointY - fillPaint.getStrokeWidth() / 4f, pointX, pointY - fillPaint.getStrokeWidth() / 4f + offsets[3], fillPaint);

                pointX = width - fillPaint.getStrokeWidth();
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f, pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f + offsets[4], fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                // Center y is lineWidth/2 + radius = width/2, the same center the dashes use.
                canvas.drawCircle(width / 2, strokePaint.getStrokeWidth() / 2f + radius, radius, strokePaint);

            } else {
                // Bottom layout mirrors the top one with y replaced by height - y, so the dashes
                // run upward.
                pointX = 0;
                pointY = height - width / 2;
                canvas.drawLine(pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f, pointX + fillPaint.getStrokeWidth() / 2f, pointY - fillPaint.getStrokeWidth() / 4f - offsets[0], fillPaint);

                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(90)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(90)));
                canvas.drawLine(pointX, height - pointY - fillPaint.getStrokeWidth() / 4f, pointX, height - pointY - fillPaint.getStrokeWidth() / 4f - offsets[1], fillPaint);

                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(57.5)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(57.5)));
                canvas.drawLine(pointX, height - pointY - fillPaint.getStrokeWidth() / 4f, pointX, height - pointY - fillPaint.getStrokeWidth() / 4f - offsets[2], fillPaint);

                pointX = (float) ((width / 2) + radius * Math.cos(Math.toRadians(122.5)));
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(pointX, height - pointY - fillPaint.getStrokeWidth() / 4f, pointX, height - pointY - fillPaint.getStrokeWidth() / 4f - offsets[3], fillPaint);

                pointX = width - fillPaint.getStrokeWidth();
                pointY = (float) ((width / 2) + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(pointX + fillPaint.getStrokeWidth() / 2f, height - pointY - fillPaint.getStrokeWidth() / 4f, pointX + fillPaint.getStrokeWidth() / 2f, height - pointY - fillPaint.getStrokeWidth() / 4f - offsets[4], fillPaint);


                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width / 2, height - radius - strokePaint.getStrokeWidth() / 2f, radius, strokePaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the mode; these fields, not the measured
        // dimensions, drive drawing.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Radius comes from the shorter side so the ring fits across it.
        if (width > height) {
            radius = (height/2)-(lineWidth/2f);
        } else {
            radius = (width / 2) - (lineWidth / 2f);
        }
        // Rebuild the gradient for the new size and redraw.
        updateShader();
        invalidate();
    }

    /**
     * Rebuilds the gradient; the ring takes the new color at its next draw.
     */
    public void setColor(int color) {
        this.color = color;
        updateShader();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        updateShader();
    }

    public void setColorAnimationTime(int colorAnimationTime) {
        this.colorAnimationTime = colorAnimationTime;
    }

    /**
     * Negative levels become 0, inset is the ring's diameter and progressLength is (80% of the
     * longer side - inset) * value. With width 500, height 100, radius 44 and value 1: inset 88,
     * part 400, progressLength 312, delay 100. Does nothing before measuring.
     */
    public void setValue(int value){
        if(height == 0 || width == 0)
            return;
        if(value < 0)
            value = 0;
        delay = 200 - (value * 100);
        inset = (int) (radius*2);
        float part = Math.max(width,height)*0.8f;
        progressLength = ((int)(part) - inset) * value;
    }
}
