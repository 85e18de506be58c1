/*
 * Shows one page of the app performance pager. newInstance stores the page index in the arguments.
 * onCreateView reads the index back, picks the AppItem from the hosting AppPerformanceActivity's
 * performanceItems, fills the icon and name, and tags both with transition names built from that
 * index.
 */
package app.ui.handlers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import model.AppItem;
import ui.ResourceResolver;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * One page of the app performance pager: the icon and name of a chosen app. The transition names
 * match the result row that opened the screen (Icon_n, Name_n).
 */
public final class AppPerformancePageFragment extends Fragment {

    public static AppPerformancePageFragment newInstance(int index) {
        AppPerformancePageFragment fragment = new AppPerformancePageFragment();
        // The index travels in the arguments bundle, so it survives the framework recreating the
        // fragment.
        Bundle args = new Bundle();
        args.putInt(AppPerformanceActivity.EXTRA_ITEM_NUMBER, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int index = requireArguments().getInt(AppPerformanceActivity.EXTRA_ITEM_NUMBER);
        // The cast requires the host to be an AppPerformanceActivity whose performanceItems has an
        // entry at this index.
        AppItem item = ((AppPerformanceActivity) requireActivity()).performanceItems.get(index);
        View view = inflater.inflate(R.layout.choice_layout, container, false);
        TextView name = view.findViewById(R.id.choice_name);
        ImageView icon = view.findViewById(R.id.choice_icon);
        name.setText(item.performance.name);
        // The drawable name is built the same way as in the app chooser: "icon_" plus the iconPath
        // without ".png".
        String iconName = "icon_" + String.valueOf(item.performance.iconPath).replace(".png", "");
        icon.setImageResource(ResourceResolver.getResourceId(iconName, Drawable.class, inflater.getContext()));
        icon.setTransitionName("Icon_" + index);
        name.setTransitionName("Name_" + index);
        return view;
    }
}
