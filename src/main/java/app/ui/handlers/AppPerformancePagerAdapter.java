package app.ui.handlers;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a0_2;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pager.PagerAdapterBase;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * Keeps each page's fragment state by position, so pages that are torn down can be rebuilt after
 * scrolling or recreation.
 */
public final class AppPerformancePagerAdapter extends PagerAdapterBase {
    public final AppPerformanceActivity activity;
    public boolean updatingTransaction;
    public androidx.fragment.app.a_2 currentTransaction = null;
    public final ArrayList savedStates = new ArrayList();
    public final ArrayList savedFragments = new ArrayList();
    public Fragment currentPrimaryItem = null;
    public final a0_2 fragmentManager;

    public AppPerformancePagerAdapter(AppPerformanceActivity appPerformanceActivity, a0_2 manager) {
        this.activity = appPerformanceActivity;
        this.fragmentManager = manager;
    }

    @Override // pager.PagerAdapterBase
    public final void destroyItem(Fragment fragment, int i) {
        // One transaction gathers all removals until finishUpdate commits it.
        androidx.fragment.app.a_2 transaction = this.currentTransaction;
        a0_2 manager = this.fragmentManager;
        if (transaction == null) {
            manager.getClass();
            this.currentTransaction = new androidx.fragment.app.a_2(manager);
        }
        ArrayList arrayList;
        // Pads savedStates with nulls so that index i exists before it is set.
        while (true) {
            arrayList = this.savedStates;
            if (arrayList.size() > i) {
                break;
            } else {
                arrayList.add(null);
            }
        }
        // Saves state only for fragments that are added; others store null.
        arrayList.set(i, fragment.isAdded() ? manager.V(fragment) : null);
        this.savedFragments.set(i, null);
        this.currentTransaction.h(fragment);
        if (fragment.equals(this.currentPrimaryItem)) {
            this.currentPrimaryItem = null;
        }
    }

    @Override // pager.PagerAdapterBase
    public final void finishUpdate() {
        androidx.fragment.app.a_2 transaction = this.currentTransaction;
        if (transaction != null) {
            // The flag stops a nested call from committing the same transaction again, and the
            // finally block resets it even when the commit throws.
            if (!this.updatingTransaction) {
                try {
                    this.updatingTransaction = true;
                    if (transaction.g) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    transaction.p.y(transaction, true);
                } finally {
                    this.updatingTransaction = false;
                }
            }
            this.currentTransaction = null;
        }
    }

    @Override // pager.PagerAdapterBase
    public final int getCount() {
        // A null item list counts as zero pages.
        if (this.activity.performanceItems == null) {
            return 0;
        }
        return this.activity.performanceItems.size();
    }

    @Override // pager.PagerAdapterBase
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            bundle.setClassLoader(classLoader);
            Parcelable[] parcelableArray = bundle.getParcelableArray("states");
            ArrayList arrayList = this.savedStates;
            arrayList.clear();
            ArrayList arrayList2 = this.savedFragments;
            arrayList2.clear();
            if (parcelableArray != null) {
                for (int i = 0; i < parcelableArray.length; i++) {
                    arrayList.add((androidx.fragment.app.B_2) parcelableArray[i]);
                }
            }
            for (String str : bundle.keySet()) {
                // Fragment keys look like "f" plus the position, e.g. "f3" for page 3. A key of
                // that shape that is not a number makes parseInt throw.
                if (str.startsWith("f")) {
                    int parseInt = Integer.parseInt(str.substring(1));
                    Fragment fragment = this.fragmentManager.C(bundle, str);
                    if (fragment != null) {
                        while (arrayList2.size() <= parseInt) {
                            arrayList2.add(null);
                        }
                        // Restored fragments start with their menu hidden.
                        fragment.setMenuVisibility(false);
                        arrayList2.set(parseInt, fragment);
                    } else {
                        io.sentry.android.core.t_2.s("FragmentStatePagerAdapt", "Bad fragment at key ".concat(str));
                    }
                }
            }
        }
    }

    @Override // pager.PagerAdapterBase
    public final void startUpdate(ViewPager viewPager) {
        // The pager needs a view id, so an id of -1 is rejected.
        if (viewPager.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
