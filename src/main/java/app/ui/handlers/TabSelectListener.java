/*
 * Tab-selection listener for MainActivity that maps each tab position to a page index through the
 * ScreenPage list. On each selection it hides the banner label, pauses the fragment for
 * previousPage and resumes the new page's fragment. It then starts a test on page 0, or shows the
 * label on pages 1 to 3 when that page's dialog flag is unset. Finally it may show the label for
 * the pro dialog. Unselect and reselect do nothing.
 */
package app.ui.handlers;

import java.util.ArrayList;
import java.util.Objects;

import prefs.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import fragments.BaseFragment;
import app.screen.ScreenPage;
import app.speedtest.SpeedtestFragment;
import com.google.android.material.tabs.TabLayout;

public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;
    public final ArrayList tabs;

    public TabSelectListener(MainActivity mainActivity, ArrayList arrayList) {
        this.activity = mainActivity;
        this.tabs = arrayList;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabSelection) {
        Objects.toString(tabSelection);
        MainActivity mainActivity = this.activity;
        // The label is hidden first so that only the checks below can bring it back; more than one
        // of them may call showLabel in one pass.
        mainActivity.bannerController.hideLabel();
        int i = tabSelection.getPosition();
        mainActivity.currentFragmentPage = i;
        // The page index comes from the tab's initialPosition, which is not the same as the tab
        // position stored in currentFragmentPage.
        int i3 = ((ScreenPage) this.tabs.get(i)).getInitialPosition();
        // getPageFragment may return null for either page, and that call is then skipped.
        BaseFragment obj = mainActivity.getPageFragment(mainActivity.previousPage);
        if (obj != null) {
            obj.onPagePaused();
        }
        BaseFragment obj2 = mainActivity.getPageFragment(i3);
        if (obj2 != null) {
            obj2.onPageResumed();
        }
        // Page 0 starts a test when ready. Pages 1, 2 and 3 check the dashboard, coverage and
        // history flags. Any other index does nothing here.
        if (i3 == 0) {
            SpeedtestFragment speedtestFragment = mainActivity.speedTestFragment;
            if (speedtestFragment != null) {
                speedtestFragment.startTestWhenReady();
            }
        } else if (i3 == 1) {
            PreferencesManager.getInstance().getClass();
            if (!PreferencesManager.isDialogShown("pref_monster_dialog_dashboard")) {
                mainActivity.bannerController.showLabel();
            }
        } else if (i3 == 2) {
            PreferencesManager.getInstance().getClass();
            if (!PreferencesManager.isDialogShown("pref_monster_dialog_coverage")) {
                mainActivity.bannerController.showLabel();
            }
        } else if (i3 == 3) {
            PreferencesManager.getInstance().getClass();
            if (!PreferencesManager.isDialogShown("pref_monster_dialog_history")) {
                mainActivity.bannerController.showLabel();
            }
        }
        // previousPage is updated only after the onPagePaused call above, which needs the old
        // value.
        mainActivity.previousPage = i3;
        PreferencesManager.getInstance().getClass();
        // The pro check runs on every selection, after the page-specific ones, whatever the page.
        if (!PreferencesManager.isDialogShown("pref_monster_dialog_pro")) {
            PreferencesManager.getInstance().getClass();
            if (PreferencesManager.canShowAllSetDialog()) {
                mainActivity.bannerController.showLabel();
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does not re-run the page logic.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
