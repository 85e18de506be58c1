/*
 * Places a draggable floating icon over a host ViewGroup and handles its touch gestures. attachTo
 * sets up the animators; once the parent has a measured size, buildViews creates the container, a
 * full-screen shadow and a drop-target icon parked below the bottom edge. onTouch tells taps from
 * drags: a tap goes to the host, while a drag shrinks the container, raises the target and follows
 * the finger. On release, a drop onto the enlarged target turns the icon off; otherwise the
 * container snaps to the nearest of six anchors. Follow-up steps run through MonsterAction objects
 * that share these public fields.
 */
package monster.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import app.ui.handlers.AppBaseActivity;

import animations.SizeAnimator;
import animations.ViewAnimator;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import overlay.MonsterHost;

import android.view.ContextThemeWrapper;

import ui.AppUtils;

import prefs.PreferencesManager;

public final class MonsterTouchController implements View.OnTouchListener {

    /**
     * Width and height both zero means no parent has been measured yet, which makes attachTo wait
     * for layout.
     */
    public int height = 0; // Height of the parent screen.
    public int width = 0; // Width of the parent screen.
    public int size = 0; //Size of the default icon.
    public int labelSize = 0; //Size of the label at the corner.
    public int textSize = 0; //a size of the text on the label at the corner.
    public int iconSize = 0; // Size of the scaled down icon.
    /**
     * Small badge in a lower corner of the container; its side follows the anchor column.
     */
    public TextView label;
    public ImageView monsterIcon; //Icon of the helper.
    public PointF[] anchorPoints; //Different anchor location where the icon could be placed.
     public ViewGroup parent;
     public Vibrator vibrator;
     public SizeAnimator viewAnimator;
     public ViewAnimator animationHelper;
     /**
      * Used only for the showLabel bounce and recreated on each call, so a running bounce can be
      * found and cancelled.
      */
     public ViewAnimator monsterAnimator;
     /**
      * True while the finger is over the drop target during a drag; it makes the grow-and-vibrate
      * step run once per visit.
      */
     public boolean inTarget = false;
    /**
     * Cleared when the finger leaves the target and restored by MonsterAction kind 6 after the
     * target shrinks, so the target cannot be re-entered mid-animation; each press also sets it.
     */
    public boolean enabled = true;
    /**
     * Goes false once the finger enters the target; flipping back to true on leaving triggers the
     * shrink.
     */
    public boolean outside = true;
    public int position = 0; //index of the current anchor point.
     public View shadow;
     public RelativeLayout container; //base container class
    public AppCompatImageButton imageButton; //image of the icon.
    /**
     * This is a different MonsterAction type from the one in this package; it is told to show its
     * dialog once the views exist.
     */
    public actions.MonsterAction visibilityListener;
    /**
     * Must also be a MonsterHost, since onTouch casts it to call onMonsterClick.
     */
    public AppBaseActivity clickListener;
     public final OvershootInterpolator overshoot = new OvershootInterpolator(2f);
     public boolean locked = false;//when it is on, icon is not usable.
     public float downX = 0; //To keep the horizontal pos where icon is held.
     public float downY = 0; //To keep the vertical pos where icon is held.
    public float rawX = 0; //current horizontal touch position.
    public float rawY = 0; //current vertical touch position.
     public long downTime = 0; //keep the time when icon is held.
     public long elapsed = 0; //total press time.
     public boolean dragged = false; //true while the icon is dragged.
     public boolean attached = false; //true when helper is attached to the screen.

    /**
     * Switches touch handling for the container, image button and label together; it does nothing
     * until buildViews has created the container.
     */
    public final void setInteractive(boolean enabled) {
        if(container == null) return;
        container.setClickable(enabled);
        container.setOnTouchListener(enabled?this:null);
        imageButton.setOnTouchListener(enabled?this:null);
        label.setOnTouchListener(enabled?this:null);
    }

    public final void snapToEdge() {
        if (container == null) {
            return;
        }

            // Targets twice the width past the side the container is on, keeping the anchor's y;
            // for width 1080, x 918 goes to 2160 and x -54 to -2160. Kind 0 then hides the
            // container.
            animationHelper.moveTo(container, container.getX() > width / 2 ? width * 2 : -width * 2, anchorPoints[position].y, 0, 0, new MonsterAction( this, 0), null);
        }

    public final void buildViews(ContextThemeWrapper context) {
        int saved = PreferencesManager.getInstance().getPreferences().getInt("pref_monster_position", 0);
        // A saved index outside the anchor range falls back to 0 and is written back, so later
        // reads agree.
        if (saved >= 0 && saved <= this.anchorPoints.length - 1) {
            position = saved;
        } else {
            position = 0;
            PreferencesManager.getInstance().savePosition(position);
        }

        container = new RelativeLayout(context);
        container.setX(anchorPoints[position].x);
        container.setY(anchorPoints[position].y);

        imageButton = new AppCompatImageButton(context, null);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        Random random = AppUtils.random;
        imageButton.setImageResource(R.drawable.monster_icon);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageButton);

        // Layout params exist only after addView, so sizes are set after adding each child.
        ViewGroup.LayoutParams params = imageButton.getLayoutParams();
        params.width = size;
        params.height = size;
        imageButton.setLayoutParams(params);
        imageButton.setPaddingRelative(0, 0, 0, 0);

        imageButton.setX(0);
        imageButton.setY(0);


        label = new TextView(context);
        label.setVisibility(View.INVISIBLE);
        label.setText("1");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundResource(R.drawable.bubble);
        container.addView(label);
        params = label.getLayoutParams();
        params.width = labelSize;
        params.height = labelSize;
        label.setLayoutParams(params);
        label.setTextSize(textSize);
        label.setTextColor(Color.WHITE);
        label.setPaddingRelative(0, 0, 0, 0);
        // Anchors past the first half (3 to 5) lie on the right edge, so the label goes to the
        // container's left; the others put it on the right, matching MonsterAction kind 4.
        if (position > this.anchorPoints.length / 2 - 1) {
            label.setX(0);
        } else {
            label.setX(size - labelSize);
        }

        label.setY(size - labelSize);

        // The shadow covers the whole parent but starts at y = height, fully below view; onTouch
        // pulls it up as the finger nears the bottom.
        shadow = new View(context);
        shadow.setBackgroundResource(R.drawable.shadow);
        parent.addView(shadow);
        ViewGroup.LayoutParams shadowParams = shadow.getLayoutParams();
        shadowParams.width = width;
        shadowParams.height = height;
        shadow.setLayoutParams(shadowParams);
        shadow.setX(0);
        shadow.setY(height);

        // Added after the shadow and before monsterIcon, so it draws above the shadow and below
        // the drop target.
        parent.addView(container);


        monsterIcon = new ImageView(context);
        monsterIcon.setImageResource(R.drawable.happy);
        parent.addView(monsterIcon);
         ViewGroup.LayoutParams base = monsterIcon.getLayoutParams();
        base.width = iconSize;
        base.height = iconSize;
        monsterIcon.setLayoutParams(base);
        // Centred horizontally and parked just below the bottom edge until a drag raises it.
        monsterIcon.setX(width/2-iconSize/2);
        monsterIcon.setY(height);

        setInteractive(true);

        if(PreferencesManager.getInstance().isMonsterEnabled()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        // Once attached is set, setVisibilityListener can notify a listener registered later.
        attached = true;
        if(visibilityListener != null) {
            visibilityListener.showMonsterDialog();
        }
    }

    public final void hideLabel() {
        if(this.imageButton == null) return;
        if(this.label == null) return;
        if(this.label.getVisibility() == View.VISIBLE) {
            this.label.setVisibility(View.INVISIBLE);
        }
    }

    public final void cancelDrag() {
        // Acts only during a drag or lock: it drops the target and shadow back off screen and
        // restores the container size. Kind 8 then takes MonsterAction's default branch back to
        // the current anchor.
        if(locked ||dragged) {
            locked = false;

            animationHelper.moveTo(monsterIcon, monsterIcon.getX(), height, 0, 100);
            animationHelper.moveTo(shadow, 0, height, 0, 100);

            dragged = false;
            viewAnimator.animateSize(container, size, 100, new MonsterAction( this, 8));
        }
    }

    public final void setVisibilityListener(actions.MonsterAction listener) {
        this.visibilityListener = listener;
        // A listener set after buildViews has run is notified at once, because buildViews' own
        // call has already passed.
        if(attached && listener != null) {
            listener.showMonsterDialog();
        }

    }

    public final void attachTo(ViewGroup parent) {
        if(parent == null) return;
        if(Application.instance.getApplicationContext() == null) return;
        // Views use a themed wrapper around the application context, not the parent's own context.
        ContextThemeWrapper parentContext = new ContextThemeWrapper(Application.instance.getApplicationContext(), R.style.AppTheme_NoActionBar);
        // For the same parent nothing is rebuilt. While the icon is disabled nothing happens at
        // all; otherwise an active drag is cancelled and the icons reset.
        if(this.parent == parent) {
            if(!PreferencesManager.getInstance().isMonsterEnabled()) return;
            if (dragged) {
                cancelDrag();
                if (animationHelper != null && monsterIcon != null && shadow != null) {
                    animationHelper.moveTo(shadow, 0f, height, 0, 130);
                    viewAnimator.animateSize(monsterIcon, iconSize, 130, new MonsterAction( this, 2));
                }
            }
            if (imageButton != null) {
                Random random = AppUtils.random;
                imageButton.setImageResource(R.drawable.monster_icon);
            }
            return;
        }
        locked = false;
        dragged = false;

        // Views are removed only if they are attached to the old parent; the references are then
        // dropped so buildViews makes fresh ones.
        if(this.parent != null && container != null && container.getParent() != null) {
            this.parent.removeView(container);
            this.parent.removeView(monsterIcon);
            this.parent.removeView(shadow);
        }

        container = null;
        visibilityListener = null;
        attached = false;

        this.parent = parent;
        vibrator = (Vibrator) parentContext.getSystemService(Context.VIBRATOR_SERVICE);
        SizeAnimator ObjectAnimationAdaptor = new SizeAnimator();
        ObjectAnimationAdaptor.interpolator = AnimationUtils.loadInterpolator(parentContext, android.R.interpolator.anticipate_overshoot);
        viewAnimator = ObjectAnimationAdaptor;
        animationHelper = new ViewAnimator(parentContext);

        // The build waits for MonsterLayoutListener kind 0 only before the first measurement;
        // later parents reuse the stored width and height and build at once.
        if(height == 0 && width == 0) {
            this.parent.getViewTreeObserver().addOnGlobalLayoutListener(new MonsterLayoutListener( 0, this, parentContext));
        } else {
            buildViews(parentContext);
        }
    }

    public final void showMonster() {
        if(container == null) return;
        container.setVisibility(View.VISIBLE);
        int saved = PreferencesManager.getInstance().getPreferences().getInt("pref_monster_position", 0);
        if (saved >= 0 && saved <= this.anchorPoints.length - 1) {
            position = saved;
        } else {
            position = 0;
            PreferencesManager.getInstance().savePosition(position);
        }
        // Grows the container back to full size; MonsterAction kind 1 then snaps it to the saved
        // anchor.
        viewAnimator.animateSize(container, size, 100, new MonsterAction( this, 1));
        viewAnimator.animateSize(monsterIcon, iconSize, 100, null);
    }

    public final void hideMonster() {
        if(container == null) return;
        container.setVisibility(View.GONE);
    }

    public final void showLabel() {
        if(this.container == null) return;
        if(this.imageButton == null) return;
        if(this.label == null) return;
        // No label is shown while a drag is locked or running.
        if(locked) return;
        if(dragged) return;
        viewAnimator.animateSize(label, labelSize, 100, null);
        if(label.getVisibility() != View.VISIBLE)
            label.setVisibility(View.VISIBLE);

        // Touch stays off during the bounce; MonsterAction kind 7 turns it back on.
        setInteractive(false);
        label.setText("1");
        if(monsterAnimator != null) {
            // A bounce still running is cancelled and the container put back on its anchor, so the
            // new lift starts from rest rather than mid-way.
            if(monsterAnimator.animatorSet != null && ((AnimatorSet)monsterAnimator.animatorSet).isRunning()) {
                ((AnimatorSet)monsterAnimator.animatorSet).cancel();
                ((AnimatorSet)monsterAnimator.animatorSet).removeAllListeners();
            }
            if(container != null) {
                container.setX(anchorPoints[position].x);
                container.setY(anchorPoints[position].y);
            }
        }
        monsterAnimator = new ViewAnimator(parent.getContext());
        // Lifts the container by a quarter of its height in 150 ms; kind 7 then lowers it by the
        // same amount.
        monsterAnimator.moveTo(container, container.getX(), container.getY() - container.getHeight()/4, 0, 150, new MonsterAction( this, 7), null);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While locked, every event is left unhandled.
        if (locked) {
            return false;
        }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press resets all gesture state and records where and when it began.
                    inTarget = false;
                    enabled = true;
                    outside = true;
                    dragged = false;
                    downTime = System.currentTimeMillis();
                    elapsed = 0;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    elapsed = System.currentTimeMillis() - downTime;
                    // A short press without movement counts as a tap.
                    if (!dragged && Math.abs(rawX - downX) < 100 && Math.abs(rawY - downY) < 100 && elapsed < 1000) {
                        hideLabel();
                        // The click reaches the host only if one was set.
                        if (this.clickListener != null) {
                            ((MonsterHost) this.clickListener).onMonsterClick();
                        }
                    }
                    else {

                            // Any release that is not a tap first drops the target and shadow back
                            // below the screen.
                            animationHelper.moveTo(monsterIcon, monsterIcon.getX(), height, 0, 130);
                            animationHelper.moveTo(shadow, 0, height, 0, 130);
                            // The target is only size wide after the finger entered it, so this
                            // release counts as a drop onto it. The icon is switched off, the
                            // container slides into the target, and kind 3 finishes the turn-off.
                            if (monsterIcon.getWidth() == size) {
                            PreferencesManager.getInstance().setMonsterEnabled(false);
                            animationHelper.moveTo(container, monsterIcon.getX(), height, 0, 130, new MonsterAction( this, 3), null);

                        } else {
                            // Otherwise sizes are restored, and kind 4 snaps the container to the
                            // nearest anchor and saves it.
                            viewAnimator.animateSize(label, labelSize, 100, null);
                            viewAnimator.animateSize(container, size, 100, new MonsterAction( this, 4));
                        }
                    }
                    this.downTime = 0;
                    this.elapsed = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    // A drag starts once the press lasts over 1000 ms or moves 100 px or more on
                    // either axis, and then continues for the rest of the gesture.
                    if (dragged || System.currentTimeMillis() - downTime > 1000 || Math.abs(rawX - downX) >= 100 || Math.abs(rawY - downY) >= 100) {
                        if (!dragged) {
                            // First drag frame: the container shrinks to size / 1.2 and the label
                            // to a fifth, the device vibrates 100 ms, and the target rises from
                            // below to two icon heights above the bottom, centred.
                            viewAnimator.animateSize(container, size / 1.2f, 100, null);
                            viewAnimator.animateSize(label, labelSize / 5f, 100, null);
                            vibrator.vibrate(100);
                            dragged = true;
                            monsterIcon.setY(height);
                            animationHelper.moveTo(monsterIcon, width / 2 - iconSize / 2, height - iconSize * 2, 0, 130);
                            shadow.setY(height);
                        }
                        // Hit test: x within the target widened by half the icon size on each
                        // side, y anywhere below its top, and only while enabled.
                        if (rawX > monsterIcon.getX() - size / 2 && rawX < monsterIcon.getX() + monsterIcon.getWidth() + size / 2 && rawY > monsterIcon.getY() && enabled) {
                            outside = false;
                            if (!inTarget) {
                                vibrator.vibrate(50);
                                inTarget = true;
                                // Runs once per visit: a short vibration, the target grows to full
                                // size, and kind 5 centres the shrunk container on it.
                                viewAnimator.animateSize(monsterIcon, size, 130, new MonsterAction( this, 5));
                            }

                        } else {


                            // Outside the target the container centres on the finger, and the
                            // target drifts at half the finger's speed; width 1080, iconSize 123
                            // and rawX 540 give x = 208 + 270 = 478.
                            container.setX(rawX - size / 2);
                            container.setY(rawY - size / 2);
                            monsterIcon.setX((width / 2 - iconSize) / 2 + (rawX / 2));
                            monsterIcon.setY((height - iconSize * 2) + (rawY / 25f));
                            // The shadow rises as the finger nears the bottom; height 1920 and
                            // rawY 1500 give y 420, and past the bottom edge it covers the whole
                            // screen.
                            shadow.setY(rawY > height ? 0 : height - rawY);
                            inTarget = false;
                            // Leaving after being inside shrinks the target and blocks re-entry
                            // until kind 6 clears the block.
                            if (!outside) {
                                outside = true;
                                enabled = false;
                                viewAnimator.animateSize(monsterIcon, iconSize, 130, new MonsterAction(this, 6));
                            }

                        }

                        // Move events are consumed only while dragging; all other events fall
                        // through to false.
                        return true;
                    }
                    break;
        }


        return false;
    }

}
