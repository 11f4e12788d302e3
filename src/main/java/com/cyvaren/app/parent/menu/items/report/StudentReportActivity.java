/*
 * Supplies BaseActivity with the three things it asks of a screen: a new StudentReportFragment on
 * each call, a name taken from the class itself, and a fixed menu position.
 */
package com.cyvaren.app.parent.menu.items.report;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of the student's report sessions (the parent menu's reports, and a "report" push).
 */
public class StudentReportActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new StudentReportFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentReportActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 3;
    }
}
