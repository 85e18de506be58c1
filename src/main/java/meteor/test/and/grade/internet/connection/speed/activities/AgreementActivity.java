/*
 * Builds the agreement screen. A CardBinding holds the preferences, the analytics service and
 * AsyncTask's thread pool executor, and a DataCollectionTracker is bound to it and to this
 * activity. Accept and exit click handlers are attached, and the tracker logs that the agreement
 * was shown. Two resource strings become tappable text. In the consent text, the localized "here"
 * word becomes an internal link to the data-collection settings screen. Both texts then have their
 * URL spans passed through the in-app link handler.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import tracking.DataCollectionTracker;
import app.ui.handlers.AgreementClickListener;
import app.ui.handlers.AppBaseActivity;

import binding.CardBinding;

import links.InternalLinkHandler;

import ui.Analytics;
import ui.AppUtils;

import prefs.PreferencesManager;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class AgreementActivity extends AppBaseActivity {

    public static final int DEFAULT_INDEX = 0;
    public DataCollectionTracker presenter;
    public ProgressBar progressBar;
    public Button acceptButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applySelectedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        final CardBinding cardBinding = new CardBinding(18, false);
        cardBinding.preferences = PreferencesManager.getInstance();
        cardBinding.analytics = Application.getAnalyticsService();
        cardBinding.executor = AsyncTask.THREAD_POOL_EXECUTOR;
        presenter = new DataCollectionTracker(0);
        presenter.dataPrivacyChangedOnWelcomeScreen = false;
        presenter.activity = this;
        presenter.binding = cardBinding;
        presenter.analytics = Analytics.INSTANCE;
        progressBar = findViewById(R.id.progress_bar);
        acceptButton = findViewById(R.id.accept_button);
        // The same listener class serves both buttons, told apart by the index: 0 here and 1 for
        // exit.
        acceptButton.setOnClickListener(new AgreementClickListener(this, DEFAULT_INDEX));

        findViewById(R.id.exit_button).setOnClickListener(new AgreementClickListener(this, 1));

        presenter.track("agreement_shown");
        TextView consentText = findViewById(R.id.terms_of_service_text);
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
        InternalLinkHandler linkHandler = new InternalLinkHandler(this);
        String consentTextString = getResources().getString(R.string.ui_text__text_tap_here2);
        String tapHereString = getResources().getString(R.string.ui_text__here).toLowerCase();
        // Matching ignores case: the lowercased "here" word is searched in the lowercased text,
        // and the (?i) flag makes replaceAll replace every occurrence whatever its case. Each
        // match becomes the lowercase word wrapped in an internal: link.
        if (consentTextString.toLowerCase().contains(tapHereString)) {
            consentTextString = consentTextString.replaceAll("(?i)" + tapHereString, "<a href=\"internal:meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity\">" + tapHereString + "</a>");
        }

        // FROM_HTML_MODE_LEGACY parses the anchor into a URL span, which replaceUrlSpans then
        // receives together with the link handler.
        Spanned consentSpannedText = Html.fromHtml(consentTextString, Html.FROM_HTML_MODE_LEGACY);
        consentText.setText(AppUtils.replaceUrlSpans(consentSpannedText, linkHandler));

        TextView privacyText = findViewById(R.id.privacy_policy_text);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned privacySpannedText = Html.fromHtml(getResources().getString(R.string.ui_text__text_privacy_policy), Html.FROM_HTML_MODE_LEGACY);
        privacyText.setText(AppUtils.replaceUrlSpans(privacySpannedText, linkHandler));
    }
}
