/*
 * Shows a report screen with three pages, built from data that the hosting activity put in its
 * intent. onCreate reads the report data, session position and current session from the intent,
 * and onCreateView hands the first two to the pager adapter, so onCreate must run first. The
 * logged-in user's roles, read from SharedPreferenceManager, decide three things: the starting
 * page, whether swiping works, and which tab taps are allowed. goToPage restyles the tab strip so
 * the tab for the shown page is highlighted. A touch anywhere on the root layout hides the soft
 * keyboard.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TouchLayout;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.squareup.picasso.Picasso;

public class TeacherSelectReportFragment extends Fragment {

    private CustomViewPager viewPager;
    private TeacherSelectPagerAdapter myPagerAdapter;

    private TouchLayout rootLayout;
    private InputMethodManager inputMethodManager;
    private ImageView userIcon;
    GetReportDataResponseLatest reportDataResponse;
    int sessionPosition;
    /**
     * Static, so each new instance's onCreate overwrites the value that every instance of this
     * class sees.
     */
    public static GetSessionList.SessionData currentSession;
    private TextView bySubjectTab,notificationTab, timelineTab, classField, divisionField, userName;
    private LinearLayout tabContainer;
    /**
     * Only watches touches on the root layout so the keyboard can be hidden.
     */
    private class TouchListener implements TouchLayout.OnInterceptTouchEventListener {

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            onTouchDetected(ev);
            // Returns false so that, under the usual intercept convention, the touch still reaches
            // the child views.
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras come from the activity's intent, not from fragment arguments; missing
        // int extras fall back to position 0.
        reportDataResponse = (GetReportDataResponseLatest) getActivity().getIntent().getSerializableExtra("session");
        sessionPosition = getActivity().getIntent().getIntExtra("sessionposition", 0);
        currentSession = (GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("currentSession");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.teacher_select_report_fragment, container, false);


        view.findViewById(R.id.back_btn).setOnClickListener(v1 -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        bySubjectTab = view.findViewById(R.id.timeline_tab3);

        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        rootLayout = view.findViewById(R.id.root);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout.setOnInterceptTouchEventListener(new TouchListener());

        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        viewPager = view.findViewById(R.id.view_pager);

        // The adapter is built from the intent data read in onCreate.
        myPagerAdapter = new TeacherSelectPagerAdapter(getActivity(), getChildFragmentManager(), reportDataResponse,sessionPosition);
        viewPager.setAdapter(myPagerAdapter);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        // Users who are not class teachers cannot swipe, so they can change pages only through the
        // role-checked tabs.
        if(!sharedPreferenceManager.isClassTeacher())
            viewPager.disableScroll(true);
        // goToPage is called directly because the page-change listener is attached later, and
        // setCurrentItem(0) on a fresh pager would not fire onPageSelected anyway. A principal or
        // vice principal starts on page 2 and everyone else on page 0.
        if (loginResponse.isPrincipal()|| loginResponse.isVicePrincipal()) {
            goToPage(2);
            viewPager.setCurrentItem(2);
        }
        else
        {
            goToPage(0);
            viewPager.setCurrentItem(0);
        }

        // Page 0 is allowed for teachers and exam officers. For example, a principal who is not a
        // teacher gets the toast here and stays on page 2.
        bySubjectTab.setOnClickListener(v -> {
            if (loginResponse.isTeacher() || loginResponse.isExamOfficer())
                viewPager.setCurrentItem(0);
            else
                Toast.makeText(getActivity().getApplicationContext(), "Not Authorized", Toast.LENGTH_SHORT).show();

        });
        // Page 1 is allowed for class teachers and exam officers.
        timelineTab.setOnClickListener(v -> {
            if (!sharedPreferenceManager.isClassTeacher() && !loginResponse.isExamOfficer())
                Toast.makeText(getActivity().getApplicationContext(), "Not Authorized", Toast.LENGTH_SHORT).show();
            else
                viewPager.setCurrentItem(1);

        });
        // Page 2 is allowed for class teachers, principals, vice principals and exam officers.
        notificationTab.setOnClickListener(v -> {
            if (!sharedPreferenceManager.isClassTeacher() && !loginResponse.isPrincipal() && !loginResponse.isVicePrincipal() && !loginResponse.isExamOfficer())
                Toast.makeText(getActivity().getApplicationContext(), "Not Authorized", Toast.LENGTH_SHORT).show();
            else
                viewPager.setCurrentItem(2);

        });
        // Names are joined with slashes, such as "L/F/M", or "L/F" when the middle name is empty.
        if (!loginResponse.getMiddleName().equalsIgnoreCase(""))
            userName.setText(String.format("%s", loginResponse.getLastName() + "/" + loginResponse.getFirstName() + "/" + loginResponse.getMiddleName()));
        else
            userName.setText(String.format("%s", loginResponse.getLastName() + "/" + loginResponse.getFirstName()));


        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);

        // The staff type goes in the class field and the user type in the division field.
        classField.setText(loginResponse.getStaffType());
        divisionField.setText(loginResponse.getUserType());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab styling in step with the page, whether it changed by swipe or by
                // tab tap.
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }


    /**
     * The tab for page i gets the yellow-line background and white text, and the other two get a
     * transparent background and the disabled tab colour. Any i outside 0 to 2 leaves the styling
     * unchanged.
     */
    private void goToPage(int i){
        switch (i) {
            case 0:
                bySubjectTab.setBackgroundResource(R.drawable.bg_yellow_line);
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                break;
            case 1:
                bySubjectTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setBackgroundResource(R.drawable.bg_yellow_line);
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                break;
            case 2:
                bySubjectTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundResource(R.drawable.bg_yellow_line);
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                break;
        }
    }

    private void onTouchDetected(MotionEvent ev) {
        // Nothing happens when no view has focus; otherwise the keyboard is hidden from the
        // focused view's window.
        View v = getActivity().getCurrentFocus();

        if (v != null && inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
