/*
 * A clickable span whose click is handed to an InternalLinkHandler whose host must be an
 * AgreementActivity. That host's presenter supplies the tracking, the stored consent and the
 * activity that starts the next screen. AppUtils.replaceUrlSpans sets both fields before the span
 * is attached. With a null callback, a click does nothing.
 */
package ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

import prefs.PreferencesManager;

import links.InternalLinkHandler;

import tracking.DataCollectionTracker;

import binding.CardBinding;

public final class AgreementLinkSpan extends ClickableSpan {
    public InternalLinkHandler callback;
    public String url;

    @Override
    public void onClick(View widget) {
        InternalLinkHandler failedRouteStore = this.callback;
        if (failedRouteStore != null) {
            String url = this.url;
            // "internal:" links open the data collection settings instead of a browser
            boolean isInternal = url.startsWith("internal:");
            // The cast requires the handler's host to be an AgreementActivity; the presenter
            // reached through it drives both branches.
            AgreementActivity agreementActivity = (AgreementActivity) failedRouteStore.host;
            if (isInternal) {
                agreementActivity.presenter.track("go_to_settings");
                DataCollectionTracker dataCollectionTracker = agreementActivity.presenter;
                // Records on the presenter that consent was changed from this screen before the
                // settings screen is opened.
                dataCollectionTracker.dataPrivacyChangedOnWelcomeScreen = true;
                CardBinding binding = (CardBinding) dataCollectionTracker.binding;
                ((PreferencesManager) binding.preferences).getClass();
                boolean hasUserAgreedToCollectData;
                // If the consent preference was never stored, the state passed on defaults to
                // true; otherwise the stored answer is read.
                if (PreferencesManager.getPrefs().contains("pref_has_user_agreed_to_collect_data")) {
                    ((PreferencesManager) binding.preferences).getClass();
                    hasUserAgreedToCollectData = PreferencesManager.hasUserAgreedToCollectData();
                } else {
                    hasUserAgreedToCollectData = true;
                }
                AgreementActivity agreementActivity2 = (AgreementActivity) dataCollectionTracker.activity;
                agreementActivity2.getClass();
                Intent intent = new Intent(agreementActivity2, SettingsDataCollectionActivity.class);
                // These extras mark the settings screen as opened from the agreement flow and
                // carry the consent state computed above.
                intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true);
                intent.putExtra("EXTRAS_GDPR_STATE", hasUserAgreedToCollectData);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(agreementActivity2, R.anim.slide_from_right, R.anim.anim_nothing);
                // Started for a result with request code 123, so the activity's result handling
                // must check that same code; the slide_from_right and anim_nothing animations are
                // applied.
                agreementActivity2.startActivityForResult(intent, 123, options.toBundle());
            } else {
                // External links are tracked under a fixed event name before the view intent is
                // sent.
                Analytics.INSTANCE.trackEvent("privacy_policy_visit_link_welcome");
                Context context2 = (AgreementActivity) agreementActivity.presenter.activity;
                context2.getClass();
                // The URL is parsed as given, and a VIEW intent lets the system choose the app
                // that opens it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context2.startActivity(intent);
            }
        }
    }
}
