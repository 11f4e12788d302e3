/*
 * Shows the signed-in user's name, avatar, class, division and department from stored login data,
 * and hosts three child pages (Classroom, C.A. Test, Examination) in a ViewPager tied to a
 * TabLayout. Three separate TextView labels form a second, custom tab strip that goToPage restyles
 * for the selected page. It is called once with 0 during creation so the first label starts
 * highlighted. After that, tab selection moves the pager and each page change restyles the labels,
 * so both indicators stay in step.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class TimetableFragment extends Fragment{

    TabLayout tabLayout;
    /**
     * Custom tab labels restyled by goToPage; they are looked up from the ids timeline_tab,
     * notification_tab and assigment_tab, in pager order 0, 1, 2.
     */
    private TextView examinationTab,caTestTab, classroomTab;
    private LinearLayout tabContainer;
    private TimetablePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView classField;
    private TextView divisionField;
    private TextView department;
    private ImageView userIcon;
    private TextView userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timetable_fragment, container, false);


        // Back simply delegates to the host activity's own back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());


        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);

        classField = view.findViewById(R.id.class_field);
        tabLayout = view.findViewById(R.id.tabLayout);
        divisionField = view.findViewById(R.id.division_field);
        department = view.findViewById(R.id.department_field);

        // Requires stored user info: the returned data object is dereferenced below without any
        // null check.
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse data = preferenceManager.getUserInfo().getData();

        // Name order is last, first, then middle only when present, so parts "L", "F", "M" give "L
        // F M" and a null middle gives "L F"; the "%s" format returns the concatenation unchanged.
        if (data.getMiddleName() != null) {
            userName.setText(String.format("%s", data.getLastName() + " " + data.getFirstName() + " " + data.getMiddleName()));
        } else {
            userName.setText(String.format("%s", data.getLastName() + " " + data.getFirstName()));
        }

        // Picasso loads the avatar asynchronously, shows the man drawable until it arrives and
        // applies CircleTransform before placing it in userIcon.
        Picasso.get()
                .load(data.getAvatar())
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(userIcon);

        // A null field is rendered by String.format as the text "null", for example "Class: null".
        classField.setText(String.format("Class: %s", data.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", data.getDivisionArm()));
        department.setText(String.format("Department: %s", data.getDepartment()));


        classroomTab = view.findViewById(R.id.timeline_tab);
        caTestTab = view.findViewById(R.id.notification_tab);
        examinationTab = view.findViewById(R.id.assigment_tab);

        tabContainer = view.findViewById(R.id.tab_container);

        viewPager = view.findViewById(R.id.view_pager);
        // The adapter must be set before setupWithViewPager, which builds the TabLayout's tabs
        // from the pager's adapter.
        setupViewPager(viewPager);


        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Moves the pager to the chosen tab's index; unselect and reselect need no action.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first page is styled by hand because the page listener is attached afterwards and
        // does not fire for the initial page.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {

        // Child fragments use this fragment's child manager, so they belong to it rather than to
        // the activity.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(this.getChildFragmentManager());

        // Insertion order fixes the page positions 0, 1, 2 that goToPage's cases and the label ids
        // rely on.
        adapter.addFragment(new ClassRoomFragment(), "Classroom");

        adapter.addFragment(new CATestFragment(), "C.A. Test");

        adapter.addFragment(new ExaminationFragment(), "Examination");

        viewPager.setAdapter(adapter);

    }

    // Highlights the tab label matching the selected page
    private void goToPage(int position) {
        // The selected label gets 16sp text, the nav_on background and black text, while the other
        // two get 14sp, nav_off and navigation_disable. For example, position 1 enlarges only
        // caTestTab. Any position outside 0–2 leaves the styling untouched. getActivity() must be
        // non-null here, so this runs only while attached.
        switch (position) {
            case 0:
                classroomTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                caTestTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                examinationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                classroomTab.setBackgroundResource(R.drawable.nav_on);
                caTestTab.setBackgroundResource(R.drawable.nav_off);
                examinationTab.setBackgroundResource(R.drawable.nav_off);
                classroomTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                caTestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                examinationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;
            case 1:
                classroomTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                caTestTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                examinationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                classroomTab.setBackgroundResource(R.drawable.nav_off);
                caTestTab.setBackgroundResource(R.drawable.nav_on);
                examinationTab.setBackgroundResource(R.drawable.nav_off);
                classroomTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                caTestTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                examinationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;
            case 2:
                classroomTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                caTestTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                examinationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                classroomTab.setBackgroundResource(R.drawable.nav_off);
                caTestTab.setBackgroundResource(R.drawable.nav_off);
                examinationTab.setBackgroundResource(R.drawable.nav_on);
                classroomTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                caTestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                examinationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
            default:
                break;
        }
    }
}
