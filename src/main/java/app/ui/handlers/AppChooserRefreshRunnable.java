/*
 * Runnable posted for the app chooser, with two behaviours picked by the action code. Code 0 shows
 * the monster's label; any other code re-adds every entry of appItems that is not among
 * originalChoices.
 */
package app.ui.handlers;

import java.util.ArrayList;
import java.util.Iterator;

import model.AppItem;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AppChooserRefreshRunnable implements Runnable {
    public final int action;
    public final AppChooserActivity activity;

    public AppChooserRefreshRunnable(AppChooserActivity appChooserActivity, int i) {
        this.action = i;
        this.activity = appChooserActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.monsterTouchController.showLabel();
                return;
            default:
                AppChooserActivity appChooserActivity = this.activity;
                // The loop walks a copy, so it is not disturbed if addApp changes appItems during
                // the loop.
                ArrayList arrayList = new ArrayList(appChooserActivity.appItems);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    AppItem appItem = (AppItem) it.next();
                    // contains relies on AppItem.equals, so whether an item counts as an original
                    // choice depends on how AppItem defines equality.
                    if (!appChooserActivity.originalChoices.contains(appItem)) {
                        AppChooserActivity.addApp(appChooserActivity, appItem);
                    }
                }
                return;
        }
    }
}
