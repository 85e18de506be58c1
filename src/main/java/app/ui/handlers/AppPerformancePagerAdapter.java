/*
 * Pager adapter that keeps one AppPerformancePageFragment per entry of the activity's
 * performanceItems. It saves a fragment's state when its page is destroyed and restores that state
 * when the page is built again. savedFragments holds the live fragment for each position and
 * savedStates its saved state; both lists are padded with nulls to reach an index. Adds and
 * removes gather in one FragmentTransaction that is committed in finishUpdate, so the pager must
 * call finishUpdate after each batch. saveState and restoreState carry both lists through a Bundle
 * under "states" and "f" plus the position.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformancePagerAdapter extends PagerAdapter {
    public final AppPerformanceActivity activity;
    /**
     * Set while a commit runs, so a finishUpdate reached during that commit does not commit the
     * same transaction again.
     */
    public boolean updatingTransaction;
    /**
     * Null between batches; created by the first add or remove of a batch.
     */
    public FragmentTransaction currentTransaction = null;
    public final ArrayList savedStates = new ArrayList();
    public final ArrayList savedFragments = new ArrayList();
    public Fragment currentPrimaryItem = null;
    public final FragmentManager fragmentManager;

    public AppPerformancePagerAdapter(AppPerformanceActivity appPerformanceActivity, FragmentManager manager) {
        this.activity = appPerformanceActivity;
        this.fragmentManager = manager;
    }

    @Override // pager.PagerAdapterBase
    public final void destroyItem(ViewGroup container, int i, Object object) {
        Fragment fragment = (Fragment) object;
        FragmentTransaction transaction = this.currentTransaction;
        FragmentManager manager = this.fragmentManager;
        if (transaction == null) {
            manager.getClass();
            this.currentTransaction = manager.beginTransaction();
        }
        ArrayList arrayList;
        // Pads savedStates with nulls until position i exists, so set(i) stays in range. Example:
        // size 1 and i 3 add three nulls to reach size 4.
        while (true) {
            arrayList = this.savedStates;
            if (arrayList.size() > i) {
                break;
            } else {
                arrayList.add(null);
            }
        }
        // Only an added fragment has state to save; otherwise the entry is null and the page is
        // rebuilt without saved state.
        arrayList.set(i, fragment.isAdded() ? manager.saveFragmentInstanceState(fragment) : null);
        // Clearing the live entry makes instantiateItem build a new fragment the next time this
        // page appears.
        this.savedFragments.set(i, null);
        this.currentTransaction.remove(fragment);
        if (fragment.equals(this.currentPrimaryItem)) {
            this.currentPrimaryItem = null;
        }
    }

    @Override // pager.PagerAdapterBase
    public final void finishUpdate(ViewGroup container) {
        FragmentTransaction transaction = this.currentTransaction;
        if (transaction != null) {
            if (!this.updatingTransaction) {
                try {
                    this.updatingTransaction = true;
                    // commitNowAllowingStateLoss throws IllegalStateException for a transaction
                    // already added to the back stack.
                    transaction.commitNowAllowingStateLoss();
                } finally {
                    this.updatingTransaction = false;
                }
            }
            // The field is cleared even when the commit was skipped, so the next batch opens a new
            // transaction.
            this.currentTransaction = null;
        }
    }

    @Override // pager.PagerAdapterBase
    public final int getCount() {
        // No item list means zero pages.
        if (this.activity.performanceItems == null) {
            return 0;
        }
        return this.activity.performanceItems.size();
    }

    @Override // pager.PagerAdapterBase
    public final Parcelable saveState() {
        Bundle bundle = null;
        // Returns null when there is neither saved state nor an added fragment; restoreState
        // accepts null and does nothing.
        if (this.savedStates.size() > 0) {
            bundle = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(states);
            bundle.putParcelableArray("states", states);
        }
        for (int i = 0; i < this.savedFragments.size(); i++) {
            Fragment fragment = (Fragment) this.savedFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Each added live fragment is stored by the FragmentManager under "f" plus its
                // position, for example "f2" for page 2.
                this.fragmentManager.putFragment(bundle, "f" + i, fragment);
            }
        }
        return bundle;
    }

    @Override // pager.PagerAdapterBase
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            // The class loader is set before reading so the saved fragment states can be
            // unparcelled.
            bundle.setClassLoader(classLoader);
            Parcelable[] parcelableArray = bundle.getParcelableArray("states");
            ArrayList arrayList = this.savedStates;
            // Both lists are replaced by the restored contents, not merged with them.
            arrayList.clear();
            ArrayList arrayList2 = this.savedFragments;
            arrayList2.clear();
            if (parcelableArray != null) {
                for (int i = 0; i < parcelableArray.length; i++) {
                    arrayList.add((Fragment.SavedState) parcelableArray[i]);
                }
            }
            for (String str : bundle.keySet()) {
                // Keys starting with "f" are fragment entries, and the rest of the key is the
                // position: "f3" gives 3. The "states" key does not start with "f".
                if (str.startsWith("f")) {
                    int parseInt = Integer.parseInt(str.substring(1));
                    Fragment fragment = this.fragmentManager.getFragment(bundle, str);
                    if (fragment != null) {
                        while (arrayList2.size() <= parseInt) {
                            arrayList2.add(null);
                        }
                        // Restored fragments start with their menu hidden, the same as new ones in
                        // instantiateItem.
                        fragment.setMenuVisibility(false);
                        arrayList2.set(parseInt, fragment);
                    } else {
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key ".concat(str));
                    }
                }
            }
        }
    }

    @Override // pager.PagerAdapterBase
    public final void startUpdate(ViewGroup viewPager) {
        // A pager with id -1 is rejected, because instantiateItem adds fragments to the container
        // by its id.
        if (viewPager.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /** Creates the page of item i, restoring its saved state; the transaction is committed in finishUpdate. */
    @Override // pager.PagerAdapterBase
    public final Object instantiateItem(ViewGroup container, int i) {
        // A live fragment for this position is returned as is, without a transaction.
        if (this.savedFragments.size() > i && this.savedFragments.get(i) != null) {
            return this.savedFragments.get(i);
        }
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Fragment fragment = AppPerformancePageFragment.newInstance(i);
        // Saved state can only be given before the fragment is added, so it is set right after
        // creation.
        if (this.savedStates.size() > i && this.savedStates.get(i) != null) {
            fragment.setInitialSavedState((Fragment.SavedState) this.savedStates.get(i));
        }
        while (this.savedFragments.size() <= i) {
            this.savedFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        this.savedFragments.set(i, fragment);
        // The fragment is added to the pager container by id; it becomes visible once finishUpdate
        // commits the transaction.
        this.currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override // pager.PagerAdapterBase
    public final boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }
}
