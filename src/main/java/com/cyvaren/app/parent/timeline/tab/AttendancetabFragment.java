/*
 * Builds a two-page attendance screen: a TabLayout bound to a ViewPager whose pages are
 * AttendanceFragment instances, the first for class attendance and the second for gate arrival and
 * departure. The stored login's user type changes only the tab titles, never the pages. When the
 * hosting activity's intent carries a "gate_attendance" push type, the pager opens on the gate
 * page instead of the first one.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.android.material.tabs.TabLayout;

public class AttendancetabFragment  extends Fragment {

    private SharedPreferenceManager spm;
    private Boolean isStudent = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_tab_layout, container, false);
        spm = new SharedPreferenceManager(getContext());
        LoginResponse userInfo = spm.getUserInfo().getData();
        isStudent  =   userInfo.getUserType().equalsIgnoreCase("Student");

        TabLayout tabLayout =   view.findViewById(R.id.tabLayout);
        ViewPager viewPager =   view.findViewById(R.id.tabAttendancePager);
        TabAdapter tabAdapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);

        // setupWithViewPager builds one tab per adapter page and takes each label from
        // getPageTitle, so it relies on isStudent already being set.
        tabLayout.setupWithViewPager(viewPager);

        // Opened from a gate attendance push: show the gate tab
        String pushType = getActivity().getIntent().getStringExtra("push_type");
        if (!TextUtils.isEmpty(pushType)) {
            if (pushType.equals("gate_attendance")) {
                // Index 1 is the gate page returned by getItem.
                viewPager.setCurrentItem(1);
            }
        }

        return view;
    }




    /**
     * An inner class rather than a static one, so getPageTitle can read the fragment's isStudent
     * field.
     */
    class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 gets the gate page, and getCount limits positions to 0
            // and 1.
            if (position == 0){
                return AttendanceFragment.getInstance("Class","Check Class Attendance History");
            }else{
               return AttendanceFragment.getInstance("Gate","Check Arrival/Departure");
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (isStudent){
                if (position ==  0){
                    return "Class Attendance";
                }else {
                    return "Drop Off/Pick Up";
                }
            }else{
                if (position ==  0){
                    return "Class";
                }else {
                    return "School Entrance";
                }

            }
        }

        @Override
        public int getCount() {
            // This must stay equal to the number of branches in getItem and getPageTitle.
            return 2;
        }
    }

}
