/*
 * Hosts the student registration screens by giving BaseActivity RegistrationStudentFragment as its
 * fragment and hiding the menu. Its static fields are shared across the process.
 * RegistrationFeePay reads and writes registrationStudentModel directly, so that model must be set
 * before the fee screen is created.
 */
package com.cyvaren.app.auth.student;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.List;

public class RegistrationStudentActivity extends BaseActivity {
    public static boolean active = false;
    public static List<SchoolRelatedResponse.EntClass> schoolType;
    /**
     * Because this field is static, its contents outlive any single fragment. The payment screen
     * changes fatherEmail and terms on it before the whole object is sent in the registration
     * request.
     */
    public static RegistrationStudentModel registrationStudentModel;

    @Override
    public Fragment getCurrentFragment() {
        return new RegistrationStudentFragment();
    }

    @Override
    public String getCurrentName() {
        return EventActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

}
