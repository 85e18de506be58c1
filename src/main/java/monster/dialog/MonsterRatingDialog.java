/*
 * Inflates a five-star rating view and tracks the chosen rating; a second constructor reuses the
 * same Object-typed fields to hold okhttp route data. The view constructor fills rootView,
 * starContainer, starButtons and messageView. It hooks each star to a RatingStarClickListener that
 * writes rating back, and it keeps the SimpleMonsterDialog in dialog so that a pick can enable its
 * positive button. The route constructor stores the Address, RouteDatabase and EventListener and
 * computes the proxy list into messageView. onRouteFailed reads those fields back, so it needs an
 * instance built that way.
 */
package monster.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Route;
import okhttp3.internal.connection.RouteDatabase;

public final class MonsterRatingDialog {

    /**
     * Each Object field holds a different type depending on the constructor, and readers cast it;
     * for example, RatingStarClickListener casts starButtons to ImageButton[] and context to
     * Context.
     */
    public Object messageView;
    /**
     * Star count picked: 0 until a star is tapped, then 1 to 5.
     */
    public int rating;
    public final Object starContainer;
    public final Object rootView;
    public Object context;
    public final Object starButtons;
    public final Object dialog;

    public MonsterRatingDialog(Context context, SimpleMonsterDialog simpleMonsterDialog) {
        this.rating = 0;
        this.context = context;
        // Inflated through the application context rather than the context passed in; the passed
        // context is kept in context for starting activities and showing toasts.
        this.rootView = ((LayoutInflater)Application.instance.getApplicationContext().getSystemService("layout_inflater"))
                .inflate(R.layout.monster_feedback, null);
        this.starContainer = (LinearLayout)((View)this.rootView).findViewById(R.id.monster_feedback_star_container);
        this.starButtons = new ImageButton[5];
        ((ImageButton[])this.starButtons)[0] = (ImageButton)((View)this.rootView).findViewById(R.id.monster_feedback_button_star_1);
        ((ImageButton[])this.starButtons)[1] = (ImageButton)((View)this.rootView).findViewById(R.id.monster_feedback_button_star_2);
        ((ImageButton[])this.starButtons)[2] = (ImageButton)((View)this.rootView).findViewById(R.id.monster_feedback_button_star_3);
        ((ImageButton[])this.starButtons)[3] = (ImageButton)((View)this.rootView).findViewById(R.id.monster_feedback_button_star_4);
        ((ImageButton[])this.starButtons)[4] = (ImageButton)((View)this.rootView).findViewById(R.id.monster_feedback_button_star_5);
        // The index is read before ++n, so the star at index i gets rating i + 1.
        int n = 0;
        while (n < ((ImageButton[])this.starButtons).length) {
            ((ImageButton[])this.starButtons)[n].setImageResource(R.drawable.monster_feedback_star_off);
            View view = ((ImageButton[])this.starButtons)[n];
            // Each star reports its 1-based rating.
            view.setOnClickListener(new RatingStarClickListener(++n, 0, this));
        }
        this.messageView = (TextView)((View)this.rootView).findViewById(R.id.monster_feedback_text_message);
        this.dialog = simpleMonsterDialog;
    }

    /**
     * Reports the failure to the address's ProxySelector only for non-direct routes and only when
     * a selector exists. It then records every failed route in the RouteDatabase while holding
     * that database's lock.
     */
    public void onRouteFailed(Route route, IOException iOException) {
        if (route.proxy().type() != Proxy.Type.DIRECT) {
            Address address = (Address)this.rootView;
            ProxySelector proxySelector = address.proxySelector();
            if (proxySelector != null) {
                proxySelector.connectFailed(address.url().uri(), route.proxy().address(), iOException);
            }
        }
        RouteDatabase failedRouteStore = (RouteDatabase)this.starContainer;
        synchronized (failedRouteStore) {
            failedRouteStore.failed(route);
        }
    }

    public MonsterRatingDialog(Address address, RouteDatabase failedRouteStore, Call dns, EventListener builder) {
        this.messageView = Collections.emptyList();
        this.context = Collections.emptyList();
        this.dialog = new ArrayList<>();
        this.rootView = address;
        this.starContainer = failedRouteStore;
        this.starButtons = builder;
        URI uRI = address.url().uri();
        // An explicit proxy on the address wins over the selector; otherwise the selector is asked
        // about the URI. The result is copied before being made unmodifiable, so later changes to
        // the selector's list do not show here.
        List<Proxy> proxies = address.proxy() != null ? Collections.singletonList(address.proxy()) : address.proxySelector().select(uRI);
        // Falls back to a direct connection when the selector returns nothing.
        this.messageView = proxies != null && !proxies.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(proxies)) : Collections.unmodifiableList(Arrays.asList(new Proxy[]{Proxy.NO_PROXY}));
        this.rating = 0;
    }
}
