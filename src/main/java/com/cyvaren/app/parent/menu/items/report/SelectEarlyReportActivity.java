/*
 * Hosts SelectEarlyReportFragment in the BaseActivity shell with menu entry 3 as the current one;
 * it returns a new fragment on each call, and all its input comes from this activity's intent.
 */
package com.cyvaren.app.parent.menu.items.report;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of one term's reports. SelectEarlyReportFragment reads this activity's intent: "term"
 * (GetStudentReportNewResponse.TermsItem), "session" (the session id as a String) and "termPos".
 */
public class SelectEarlyReportActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new SelectEarlyReportFragment();
    }

    @Override
    public String getCurrentName() {
        return SelectEarlyReportActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 3;
    }
}
