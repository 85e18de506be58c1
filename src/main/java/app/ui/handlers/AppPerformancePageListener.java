/*
 * Listens to the app performance ViewPager and reacts only to page selection. It logs the selected
 * app by name and index, then asks the activity to show that item.
 */
package app.ui.handlers;

import logging.Logger;
import model.AppItem;
import androidx.viewpager.widget.ViewPager;
import ui.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformancePageListener implements ViewPager.OnPageChangeListener {
    public final AppPerformanceActivity activity;

    public AppPerformancePageListener(AppPerformanceActivity appPerformanceActivity) {
        this.activity = appPerformanceActivity;
    }

    @Override // pager.PageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // pager.PageChangeListener
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override // pager.PageChangeListener
    public final void onPageSelected(int i) {
        AppPerformanceActivity appPerformanceActivity = this.activity;
        try {
            // Null or empty items skip both the analytics event and showItem.
            if (appPerformanceActivity.performanceItems == null || appPerformanceActivity.performanceItems.isEmpty()) {
                return;
            }
            Analytics.INSTANCE.trackEvent("app_performance_activity", "scrolled_to_view_performance", ((AppItem) appPerformanceActivity.performanceItems.get(i)).performance.name, Integer.valueOf(i));
            appPerformanceActivity.showItem(i);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn(e, "AppPerformanceActivity");
        }
    }
}
