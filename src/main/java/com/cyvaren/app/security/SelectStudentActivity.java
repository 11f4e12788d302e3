/*
 * Hosts StudentListFragment full screen, with no layout of the activity's own.
 */
package com.cyvaren.app.security;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the guard pick the person ("type": student, staff or parent) whose fingerprint found no
 * match; StudentListFragment returns the choice as the result "student".
 */
public class SelectStudentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new StudentListFragment())
                    .commit();
        }
    }
}
