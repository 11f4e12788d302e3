/*
 * Hands TeacherBaseActivity a new EnterBySubjectResultFragment on every getCurrentFragment call,
 * so repeated calls never share one fragment instance.
 */
package com.cyvaren.app.teacher.menu.item.report;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.TeacherBaseActivity;

/** Host of the score entry of one subject, term and CA (or exam), with the extras ReportSubjectFragment puts in. */
public class EnterResultActivity extends TeacherBaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new EnterBySubjectResultFragment();
    }
}
