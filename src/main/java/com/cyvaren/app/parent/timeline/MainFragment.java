/*
 * Builds a view pager with three tabs: attendance, notifications and assignments. Each tab is a
 * new fragment held by a TimelinePagerAdapter on the child fragment manager. A TabLayout tied to
 * the pager shows the titles.
 */
package com.cyvaren.app.parent.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.timeline.tab.AssignmentFragment;
import com.cyvaren.app.parent.timeline.tab.AttendancetabFragment;
import com.cyvaren.app.parent.timeline.tab.NotificationFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The parent/student home timeline: attendance, notifications and assignments in tabs.
 */
public class MainFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment, so they are removed
        // with it rather than with the activity.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        // Tabs appear in the order of these calls, so attendance is position 0 and the first page
        // shown.
        adapter.addFragment(new AttendancetabFragment(), getString(R.string.tab_attendance));
        adapter.addFragment(new NotificationFragment(), getString(R.string.tab_notifications));
        adapter.addFragment(new AssignmentFragment(), getString(R.string.tab_assignments));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
