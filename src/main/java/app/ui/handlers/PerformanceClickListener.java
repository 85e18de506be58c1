/*
 * Click listener with two modes fixed by the constructor used. The two-TextView constructor (kind
 * 0) counts clicks and makes both views visible on the twelfth. The adapter constructor (kind 1)
 * opens AppPerformanceActivity for one result row, sharing the row's icon and name as
 * scene-transition elements. In kind 1, first and second hold the view holder and the adapter, and
 * clickCount holds the row position instead of a count.
 */
package app.ui.handlers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.results.ResultViewHolder;
import app.results.ResultsAdapter;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import app.performance.AppPerformance;
import app.speedtest.MonsterDialogAction;
import app.speedtest.SpeedtestFragment;
import ui.Analytics;

public final class PerformanceClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * In kind 0 this is the number of clicks so far; in kind 1 it is the row position and is only
     * read.
     */
    public int clickCount;

    public PerformanceClickListener(TextView textView, TextView textView2) {
        this.kind = 0;
        this.first = textView;
        this.second = textView2;
        this.clickCount = 0;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.first;
        Object obj2 = this.second;
        switch (kind) {
            case 0:
                // The post-increment compares the old value. Clicks 1 to 11 see 0 to 10, and the
                // twelfth sees 11 and reveals the views. Every later click sees a larger value and
                // does nothing.
                if (this.clickCount++ == 11) {
                    ((TextView) obj).setVisibility(View.VISIBLE);
                    ((TextView) obj2).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                ResultsAdapter resultsAdapter = (ResultsAdapter) obj2;
                // Nothing happens unless the adapter has onItemClick set. The fragment is then
                // taken from onItemAction, not from onItemClick.
                if (resultsAdapter.onItemClick != null) {
                    MonsterDialogAction monsterDialogAction = resultsAdapter.onItemAction;
                    ResultViewHolder resultViewHolder = (ResultViewHolder) obj;
                    View view2 = resultViewHolder.icon;
                    View view3 = resultViewHolder.name;
                    SpeedtestFragment speedtestFragment = monsterDialogAction.fragment;
                    List list = speedtestFragment.resultsAdapter.items;
                    // If the latest stored test's id differs from the fragment's testStartTime, a
                    // snackbar asks the user to wait and no screen opens. When no test is stored,
                    // navigation goes ahead.
                    SpeedTestResult latest = SpeedTestDatabase.getInstance(speedtestFragment.getContext()).speedTestDao().getLatestSpeedTest();
                    if (latest != null && speedtestFragment.testStartTime != latest.id) {
                        View resultsList = speedtestFragment.resultsList;
                        Snackbar.make(resultsList, resultsList.getResources().getText(R.string.please_wait_until_test_complete), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(speedtestFragment.getContext(), AppPerformanceActivity.class);
                    int i3 = this.clickCount;
                    intent.putExtra("extra_item_nr", i3);
                    // Analytics fire only for a position above 0 and inside the list whose item is
                    // an AppPerformance. For example, position 3 of 5 tracks item 3's name, while
                    // position 0 tracks nothing. The activity opens in both cases.
                    if (i3 > 0 && i3 < list.size()) {
                        Object obj3 = list.get(i3);
                        if (obj3 instanceof AppPerformance) {
                            Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_to_view_performance", ((AppPerformance) obj3).name, Integer.valueOf(i3));
                        }
                    }
                    // Transition names carry the position (for example Icon_3 and Name_3), so each
                    // row's shared views get their own names.
                    view2.setTransitionName("Icon_" + i3);
                    view3.setTransitionName("Name_" + i3);
                    androidx.core.util.Pair[] transitionPairArr = {new androidx.core.util.Pair(view2, view2.getTransitionName()), new androidx.core.util.Pair(view3, view3.getTransitionName())};
                    FragmentActivity activity = speedtestFragment.getActivity();
                    // The androidx pairs are copied into android.util.Pair because
                    // ActivityOptions.makeSceneTransitionAnimation takes the platform type.
                    Pair[] pairArr = new Pair[2];
                    for (int i4 = 0; i4 < 2; i4++) {
                        androidx.core.util.Pair transitionPair = transitionPairArr[i4];
                        pairArr[i4] = Pair.create((View) transitionPair.first, (String) transitionPair.second);
                    }
                    speedtestFragment.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, pairArr).toBundle());
                    return;
                }
                return;
        }
    }

    /**
     * Kind 1 constructor: the view holder goes into first, the adapter into second and the row
     * position into clickCount.
     */
    public PerformanceClickListener(ResultsAdapter resultsAdapter, ResultViewHolder resultViewHolder, int i) {
        this.kind = 1;
        this.second = resultsAdapter;
        this.first = resultViewHolder;
        this.clickCount = i;
    }
}
