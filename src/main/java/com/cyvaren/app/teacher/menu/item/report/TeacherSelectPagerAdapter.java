/*
 * Builds the three pages of the results hub on demand: two ReportSubjectFragment pages that share
 * one GetReportDataResponseLatest and differ only in the all-subjects flag, and a notifications
 * page.
 */
package com.cyvaren.app.teacher.menu.item.report;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.teacher.NotifTeacherFragment;

/**
 * The results hub's pages: 0 the subjects the teacher teaches, 1 every subject of the class (for
 * the class teacher and the exam officer), 2 the notifications (report status among them). The tabs
 * of TeacherSelectReportFragment name them. The pages take the chosen session from
 * TeacherSelectReportFragment.currentSession, so sessionPosition (its place in the session list)
 * is not needed here.
 */
public class TeacherSelectPagerAdapter extends FragmentPagerAdapter {

    private final GetReportDataResponseLatest reportData;

    public TeacherSelectPagerAdapter(FragmentActivity activity, FragmentManager fm, GetReportDataResponseLatest reportData, int sessionPosition) {
        // With this behaviour only the page on screen is resumed; the others stop at started, so
        // their onResume runs only when they are shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.reportData = reportData;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getItem is called only when no fragment exists yet for the position; position 1 gets the
        // all-subjects flag.
        if (position == 2) {
            return new NotifTeacherFragment();
        }
        return ReportSubjectFragment.newInstance(reportData, position == 1);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
