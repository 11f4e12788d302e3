/*
 * Hands TeacherBaseActivity a new TeacherSelectReportFragment, the tabbed results hub, on every
 * getCurrentFragment call, so repeated calls never share one fragment instance.
 */
package com.cyvaren.app.teacher.menu.item.report;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.TeacherBaseActivity;

/**
 * Host of the results hub; the intent carries "session" (GetReportDataResponseLatest),
 * "sessionposition", "currentSession" (GetSessionList.SessionData) and "division_id" (the chosen
 * class section).
 */
public class TeacherReportActivity extends TeacherBaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new TeacherSelectReportFragment();
    }
}
