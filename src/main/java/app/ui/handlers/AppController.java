/*
 * Binds one app slot of the app chooser. The constructor finds the slot's view in the activity,
 * starts it as EMPTY, shows the empty look, and attaches an AppChooserTouchListener of kind 0 that
 * holds this controller. bindView then fills the name, icon and badge from an AppItem, or clears
 * them. The Object fields are cast back to their view and state types at each use.
 */
package app.ui.handlers;

import meteor.test.and.grade.internet.connection.speed.R;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import model.AppItem;
import ui.ResourceResolver;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * One app view of the app chooser (a chosen slot, a grid cell or the dragged copy): the app slot
 * role of the merged app.core2.AppController, under its field names. random is the activity,
 * scheduler the SlotState, listeners the AppItem, registrationStatus the view, viewCache its name
 * label, authToken its icon and taskSource its state badge.
 */
public final class AppController {
    public Object authToken;
    public Object taskSource;
    public Object scheduler;
    public Object random;
    public Object viewCache;
    public Object listeners;
    public Object registrationStatus;

    public AppController() {
    }

    public AppController(AppChooserActivity activity, int viewId) {
        random = activity;
        final AppChooserTouchListener touchListener = new AppChooserTouchListener(this, 0);
        scheduler = SlotState.EMPTY;
        registrationStatus = activity.findViewById(viewId);
        // listeners has not been assigned at this point, so this call always shows the empty slot.
        bindView((AppItem) listeners);
        ((View) registrationStatus).setOnTouchListener(touchListener);
    }

    /** Shows the app in the view, or an empty slot for null. */
    public void bindView(AppItem item) {
        // The child views are looked up again on every bind, so the fields follow whatever view
        // registrationStatus holds now.
        final View view = (View) registrationStatus;
        viewCache = view.findViewById(R.id.choice_name);
        authToken = view.findViewById(R.id.choice_icon);
        taskSource = view.findViewById(R.id.choice_badge);
        if (item == null) {
            // scheduler is reset only for an empty slot; binding an item leaves the state as it
            // was.
            scheduler = SlotState.EMPTY;
            ((TextView) viewCache).setVisibility(View.GONE);
            ((ImageView) authToken).setImageResource(0);
            ((ImageView) taskSource).setImageResource(R.drawable.choice_badge_empty);
        } else {
            ((TextView) viewCache).setText(item.performance.name);
            ((TextView) viewCache).setVisibility(View.VISIBLE);
            // For example, an iconPath of "speedtest.png" gives the drawable name
            // "icon_speedtest". A null iconPath gives "icon_null" through String.valueOf.
            final String icon = "icon_" + String.valueOf(item.performance.iconPath).replace(".png", "");
            ((ImageView) authToken).setImageResource(ResourceResolver.getResourceId(icon, Drawable.class, view.getContext()));
            ((ImageView) taskSource).setImageResource(R.drawable.choice_badge_chosen);
        }
    }
}
