package binding;

import android.view.View;

import io.sentry.clientreport.d_2;

import meteor.test.and.grade.internet.connection.speed.R;
import app.ui.handlers.AppBaseActivity;

import prefs.PreferencesManager;

import ui.Analytics;

/**
 * Kind 18: what the agreement screen's consent save needs (preferences, consent manager, executor).
 * Kind 19: the welcome screen's presenter; once remote config has loaded it either moves on (the
 * agreement was accepted before) or shows the "go to app" button.
 */
public final class CardBinding {
    public final int kind;
    public Object preferences;
    public Object analytics;
    public Object executor;
    public boolean loaded;
    public AppBaseActivity activity;
    public d_2 router;

    /**
     * This constructor is used for kind 18. The other one serves kind 19 and starts with loaded
     * set to false.
     */
    public CardBinding(int kind, boolean loaded) {
        this.kind = kind;
        this.loaded = loaded;
    }

    public CardBinding(AppBaseActivity activity, d_2 router, Analytics analytics, int kind) {
        this(kind, false);
        this.activity = activity;
        this.router = router;
        this.analytics = analytics;
        this.preferences = router.c;
    }

    /** Remote config has been fetched, or the fetch has given up. */
    public void onRemoteConfigLoaded() {
        // loaded makes the rest run once, even if the callback comes again. A finishing activity
        // is left alone.
        if (loaded || activity.isFinishing()) {
            return;
        }
        loaded = true;
        PreferencesManager.getInstance().getClass();
        // If the agreement was accepted earlier, the welcome screen is skipped without reporting a
        // screen view.
        if (PreferencesManager.hasSeenAgreement()) {
            router.openNextScreen();
            return;
        }
        ((Analytics) analytics).reportScreenView(activity, "welcome");
        // Both views must be in the activity's layout. findViewById gives null otherwise, and the
        // lines below throw.
        View progressBar = activity.findViewById(R.id.progressBar);
        View nextButton = activity.findViewById(R.id.gotoApp);
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /** The "go to app" button. */
    public void onNextClicked() {
        ((Analytics) analytics).trackEvent("welcome", "go_to_app");
        router.openNextScreen();
    }
}
