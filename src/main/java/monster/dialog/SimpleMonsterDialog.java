/*
 * Builds and shows the large monster dialog inside the host controller's parent layout. The
 * constructor inflates the views once, if the host is attached and has a parent. setPrimaryButton
 * and setSecondaryButton configure the buttons, and show and showWithView set the title, the
 * message and an optional extra view. display then attaches the background, the dialog and the
 * host container before handing positioning to a DialogLayoutListener. The button and show methods
 * return early when the host is not attached, and the show paths also stop when the monster
 * preference is off.
 */
package monster.dialog;

import app.speedtest.ClickHandler;
import app.speedtest.MonsterDialogClickListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import android.view.ContextThemeWrapper;

import animations.ViewAnimator;

import java.util.ArrayList;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import androidx.core.content.ContextCompat;

import prefs.PreferencesManager;

public final class SimpleMonsterDialog {

    public RecyclerView anchorList;
    public String message;
    public String title;
    public ViewAnimator animator;
    public TextView titleView;
    public RelativeLayout background;
    /**
     * Views added to extraContainer by showWithView, kept so that clearExtraViews removes exactly
     * those views.
     */
    public final ArrayList extraViews;
    public boolean shown;
    public ImageView iconView;
    public LinearLayout extraContainer;
    public ContextThemeWrapper themedContext;
    public Button positiveButton;
    public View rootView;
    public final MonsterTouchController host;
    public TextView messageView;
    public int visibility;
    public View overlay;
    public Button negativeButton;
    public View arrowView;

    public SimpleMonsterDialog(MonsterTouchController monsterTouchController) {
        this.title = "";
        this.message = "";
        // Hidden until display makes it visible.
        this.visibility = View.INVISIBLE;
        this.extraViews = new ArrayList();
        this.shown = false;
        this.host = monsterTouchController;
        // When the host is not attached or has no parent, every view field stays null.
        if (!monsterTouchController.attached) {
            return;
        }
        if (this.host.parent == null) {
            return;
        }
        this.themedContext = new ContextThemeWrapper(Application.instance.getApplicationContext(), R.style.Theme_MonsterDialog);
        this.rootView = LayoutInflater.from(this.themedContext).inflate(R.layout.monster_root_large, null);
        this.iconView = (ImageView)this.rootView.findViewById(R.id.monster_icon_large);
        this.titleView = (TextView)this.rootView.findViewById(R.id.monster_title_large);
        this.messageView = (TextView)this.rootView.findViewById(R.id.monster_message_large);
        this.arrowView = this.rootView.findViewById(R.id.monster_message_arrow);
        // The arrow and both buttons start hidden; setButton2 shows a button only when it is given
        // a non-empty label.
        this.arrowView.setVisibility(View.GONE);
        this.positiveButton = (Button)this.rootView.findViewById(R.id.monster_button_positive_large);
        this.negativeButton = (Button)this.rootView.findViewById(R.id.monster_button_negative_large);
        this.positiveButton.setVisibility(View.GONE);
        this.negativeButton.setVisibility(View.GONE);
        this.background = new RelativeLayout(this.themedContext);
        // MATCH_PARENT in both directions, so the shadow background covers the whole parent; being
        // clickable, it handles taps with its own listener instead of passing them to views
        // beneath.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        this.background.setLayoutParams(layoutParams);
        this.background.setBackgroundColor(ContextCompat.getColor(this.themedContext, R.color.shadow));
        this.background.setClickable(true);
        this.background.setOnClickListener(new MonsterDialogClickListener(1));
        this.animator = new ViewAnimator(this.themedContext);
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            // Assumes any parent is a ViewGroup; a null view, or a view with no parent, is left
            // alone.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Removes every view that display adds, plus the overlay from DialogLayoutListener, so display
     * can add them again; ViewGroup.addView throws IllegalStateException for a child that still
     * has a parent.
     */
    public final void detachViews() {
        SimpleMonsterDialog.removeFromParent(this.background);
        SimpleMonsterDialog.removeFromParent(this.rootView);
        SimpleMonsterDialog.removeFromParent(this.host.container);
        MonsterTouchController monsterTouchController = this.host;
        SimpleMonsterDialog.removeFromParent(monsterTouchController.monsterIcon);
        View view = this.host.shadow;
        SimpleMonsterDialog.removeFromParent(view);
        view = this.overlay;
        SimpleMonsterDialog.removeFromParent(view);
    }

    /**
     * Does nothing until showWithView has set extraContainer; after that it removes each tracked
     * view from the container and empties the list.
     */
    public final void clearExtraViews() {
        if (this.extraContainer != null && !this.extraViews.isEmpty()) {
            Iterator iterator = this.extraViews.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    this.extraViews.clear();
                    return;
                }
                Object v = iterator.next();
                this.extraContainer.removeView((View)v);
            }
        }
    }

    /**
     * A null label leaves the button exactly as it is.
     */
    public final void setButton2(Button button, String string2, View.OnClickListener onClickListener) {
        if (string2 != null) {
            // An empty label hides the button, so a button that is already showing does not
            // keep its old label and handler.
            if (string2.isEmpty()) {
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                return;
            }
            if (button == null) {
                Logger.log("SimpleMonsterDialog", "View not ready yet, called in setButton()");
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText((CharSequence)string2);
            // The listener passed in is wrapped, together with this dialog, in a ClickHandler
            // rather than set directly.
            button.setOnClickListener(new ClickHandler(1, this, onClickListener));
        }
    }

    /**
     * Re-enables the positive button and always hides the negative one, so setSecondaryButton must
     * be called after this for both buttons to show.
     */
    public final void setPrimaryButton(String string2, View.OnClickListener onClickListener) {
        if (!this.host.attached) {
            Logger.log("SimpleMonsterDialog", "Monster layout not ready yet");
            return;
        }
        View view = this.positiveButton;
        if (view != null) {
            view.setEnabled(true);
        }
        this.setButton2(this.positiveButton, string2, onClickListener);
        // Passing an empty label makes setButton2 hide the negative button.
        this.setButton2(this.negativeButton, "", null);
    }

    public final void setSecondaryButton(String string2, View.OnClickListener onClickListener) {
        if (!this.host.attached) {
            Logger.log("SimpleMonsterDialog", "Monster layout not ready yet");
            return;
        }
        Button button = this.negativeButton;
        this.setButton2(button, string2, onClickListener);
    }

    /**
     * n becomes the DialogLayoutListener mode: 1 places the dialog at the bottom and other values
     * centre it, unless anchorList is set.
     */
    public final void show(int n, String string2, String string3) {
        if (!this.host.attached) {
            return;
        }
        PreferencesManager.getInstance();
        if (!PreferencesManager.isMonsterEnabled()) {
            return;
        }
        this.clearExtraViews();
        this.title = string2;
        this.message = string3;
        this.display(n);
    }

    public final void showWithView(View view, String string2, String string3) {
        View[] viewArray = new View[]{view};
        if (!this.host.attached) {
            Logger.log("SimpleMonsterDialog", "Monster layout not ready yet");
            return;
        }
        PreferencesManager.getInstance();
        if (!PreferencesManager.isMonsterEnabled()) return;
        this.title = string2;
        this.message = string3;
        this.clearExtraViews();
        // Zeroes the root view's padding before the extra view goes in; show leaves the padding as
        // it is.
        this.rootView.setPaddingRelative(0, 0, 0, 0);
        this.extraContainer = (LinearLayout)this.rootView.findViewById(R.id.monster_extra_container);
        // A null view is skipped, and the dialog then appears only if the message is non-empty.
        if ((view = viewArray[0]) != null) {
            this.extraViews.add(view);
            this.extraContainer.addView(view);
        }
        this.display(0);
    }

    /**
     * The title must be non-empty and the message non-null. An empty message is allowed only when
     * extra views exist, and then the message view is hidden.
     */
    public final void display(int n2) {
        if (this.host.parent == null) return;
        if (this.title == null) return;
        if (this.title.isEmpty()) return;
        if (this.message == null) return;
        // A dialog needs either a message or extra content.
        if (this.message.isEmpty() && this.extraViews.isEmpty()) return;
        int n = !this.message.isEmpty() ? View.VISIBLE : View.GONE;
        this.messageView.setVisibility(n);
        this.visibility = View.VISIBLE;
        this.host.showMonster();
        // Detaching before adding lets display run again while the dialog is showing without
        // adding any view twice.
        this.detachViews();
        this.titleView.setText((CharSequence)this.title);
        this.messageView.setText((CharSequence)this.message);
        // Added in this order, so the dialog draws over the background and the host container
        // draws over both.
        this.host.parent.addView((View)this.background);
        this.host.parent.addView(this.rootView, new RelativeLayout.LayoutParams(-1, -2));
        this.host.parent.addView((View)this.host.container);
        // Positioning waits for layout because the views just added have no measured size yet; the
        // listener removes itself after the first pass, so each display call positions the dialog
        // once.
        this.host.parent.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(this, n2));
    }
}
