package holiday;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import app.tasks2.AnimatorEndListener;

/**
 * Holiday mode: white flakes that fall over the screen's content view, over and over, until their
 * animators are ended and the views removed.
 */
public final class DialogHelper {
    /**
     * Each call to start adds this many more flakes, since items is never cleared.
     */
    private static final int FLAKE_COUNT = 12;

    public final ViewGroup container;
    /**
     * Holds DialogItem objects, which animate casts back one by one.
     */
    public final ArrayList items = new ArrayList();
    public final Random random = new Random();
    /** The container's width when the flakes started: each repeat picks a new x below it. */
    public int width;

    public DialogHelper(ViewGroup container) {
        this.container = container;
    }

    /** Adds the flakes to the container and sets them falling. */
    public void start() {
        // Clamped to 1 because Random.nextInt throws on a bound of 0, as it would before the
        // container is laid out.
        width = Math.max(container.getWidth(), 1);
        int height = Math.max(container.getHeight(), 1);
        float density = container.getResources().getDisplayMetrics().density;
        for (int i = 0; i < FLAKE_COUNT; i++) {
            // The size is 6 to 13 dp, since nextInt(8) gives 0 to 7. At density 2 that is 12 to 26
            // px.
            int size = (int) ((6 + random.nextInt(8)) * density);
            GradientDrawable flake = new GradientDrawable();
            flake.setShape(GradientDrawable.OVAL);
            flake.setColor(0xFFFFFFFF);
            // The stroke is kept to at least 1 px so it still shows below density 1.
            flake.setStroke(Math.max(1, (int) density), 0xFFB0C4DE);
            ImageView icon = new ImageView(container.getContext());
            icon.setImageDrawable(flake);
            container.addView(icon, new FrameLayout.LayoutParams(size, size));
            icon.setX(random.nextInt(width));
            DialogItem item = new DialogItem(icon, size);
            // A flake falls from one size above the top to the container's height, so it enters
            // and leaves fully out of view.
            ValueAnimator fall = ValueAnimator.ofFloat(-size, height);
            // Falls take 4 to 8 s and start after up to 3 s, so the flakes don't move in step.
            fall.setDuration(4000 + random.nextInt(4000));
            fall.setStartDelay(random.nextInt(3000));
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.setInterpolator(new LinearInterpolator());
            fall.addUpdateListener(animation -> icon.setTranslationY((Float) animation.getAnimatedValue()));
            fall.addListener(new AnimatorEndListener(4, this, item));
            item.animators.add(fall);
            items.add(item);
        }
        animate();
    }

    /** Each repeat starts a flake again just above the container's top. */
    public ViewGroup getAnchor() {
        return container;
    }

    /** Starts again every flake animator that is not running. */
    public void animate() {
        for (Object item : items) {
            for (Object animator : ((DialogItem) item).animators) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                // Only stopped animators start, so calling again never jumps a falling flake back
                // to the top.
                if (!valueAnimator.isRunning()) {
                    valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    valueAnimator.start();
                }
            }
        }
    }
}
