/*
 * Click handler for the app chooser screen, branching on an action code. Code 0 logs a request for
 * more apps and opens MessageMonsterActivity with an extra whose key and value are the same
 * string. Any other code logs a performance-test event and calls saveAndFinish(true) on the
 * activity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import ui.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class AppChooserClickListener implements View.OnClickListener {
    /**
     * 0 opens the more-apps request; every other value runs the test path.
     */
    public final int action;
    public final AppChooserActivity activity;

    public AppChooserClickListener(AppChooserActivity appChooserActivity, int i) {
        this.action = i;
        this.activity = appChooserActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppChooserActivity appChooserActivity = this.activity;
        switch (this.action) {
            case 0:
                Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
                Intent intent = new Intent(appChooserActivity, (Class<?>) MessageMonsterActivity.class);
                intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
                appChooserActivity.startActivity(intent);
                return;
            default:
                Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
                int i = AppChooserActivity.DEFAULT_INDEX;
                appChooserActivity.saveAndFinish(true);
                return;
        }
    }
}
