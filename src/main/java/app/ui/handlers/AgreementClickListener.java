/*
 * Handles the two buttons of the agreement screen, picking the branch from the action code given
 * with the activity. Action 0 records acceptance: it reads the stored data-collection choice,
 * swaps the accept button for a progress bar, marks the agreement as seen, and queues a
 * ConsentSaveTask on the binding's executor. It then logs an analytics event for the path the
 * choice took, starts MainActivity with four launch flags and a fade animation, and finishes this
 * screen. Any other code hands off to the activity's back handling.
 */
package app.ui.handlers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import java.util.Random;
import java.util.concurrent.Executor;

import binding.CardBinding;
import prefs.PreferencesManager;
import tasks.ConsentSaveTask;
import tracking.DataCollectionTracker;
import ui.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class AgreementClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 runs the accept path, every other value runs the back path.
     */
    public final int action;
    public final AgreementActivity activity;

    public AgreementClickListener(AgreementActivity agreementActivity, int i) {
        this.action = i;
        this.activity = agreementActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AgreementActivity agreementActivity = this.activity;
        switch (this.action) {
            case 0:
                agreementActivity.presenter.track("agreed");
                DataCollectionTracker dataCollectionTracker = agreementActivity.presenter;
                CardBinding cardBinding = (CardBinding) dataCollectionTracker.binding;
                // Without a stored choice, collection counts as agreed
                boolean hasUserAgreedToCollectData;
                if (PreferencesManager.getSharedPreferences().contains("pref_has_user_agreed_to_collect_data")) {
                    hasUserAgreedToCollectData = PreferencesManager.isDataCollectionEnabled();
                } else {
                    hasUserAgreedToCollectData = true;
                }
                AgreementActivity agreementActivity2 = (AgreementActivity) dataCollectionTracker.activity;
                // The listener is removed before the button is hidden, so a repeated tap cannot
                // start a second save while the first is pending.
                agreementActivity2.acceptButton.setOnClickListener(null);
                agreementActivity2.acceptButton.setVisibility(View.GONE);
                agreementActivity2.progressBar.setVisibility(View.VISIBLE);
                PreferencesManager preferencesManager = (PreferencesManager) cardBinding.preferences;
                preferencesManager.getClass();
                // The seen flag is written with apply(), so the write is asynchronous; it is
                // stored before the consent save task is queued on the executor.
                PreferencesManager.getSharedPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
                ((Executor) cardBinding.executor).execute(new ConsentSaveTask(cardBinding, hasUserAgreedToCollectData, 0));
                // Three logged outcomes: privacy not changed on the welcome screen logs
                // enabled-with-agreement; changed with a stored false choice logs
                // disabled-from-settings; changed with no stored choice logs kept-enabled. A
                // stored true choice after a change logs nothing.
                if (!dataCollectionTracker.dataPrivacyChangedOnWelcomeScreen) {
                    dataCollectionTracker.track("data_collection_enabled_with_agreement");
                } else if (PreferencesManager.getSharedPreferences().contains("pref_has_user_agreed_to_collect_data")) {
                    if (!PreferencesManager.isDataCollectionEnabled()) {
                        dataCollectionTracker.track("data_collection_disabled_from_settings");
                    }
                } else {
                    dataCollectionTracker.track("data_collection_kept_enabled_from_settings");
                }
                // Four launch flags are added to the intent; after the activity starts with
                // fade_in for entry and fade_in_left for exit, finish() below closes this screen.
                Intent addFlags = new Intent(agreementActivity2, (Class<?>) MainActivity.class).addFlags(268435456).addFlags(32768).addFlags(67108864).addFlags(536870912);
                Random random = AppUtils.random;
                agreementActivity2.startActivity(addFlags, ActivityOptions.makeCustomAnimation(agreementActivity2, R.anim.fade_in, R.anim.fade_in_left).toBundle());
                agreementActivity2.finish();
                return;
            default:
                int i2 = AgreementActivity.DEFAULT_INDEX;
                // Every action other than 0 ends here.
                agreementActivity.onBackPressed();
                return;
        }
    }
}
