/*
 * Handles taps in a list of departments by recording the chosen entry in
 * RegistrationStudentActivity's static registrationStudentModel and showing its name in bold black
 * in the fragment's departamentEdit field. Each tap overwrites both the model and the field, so
 * the last tap wins. Long presses do nothing.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.List;

class DepartmentItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;
    final List list;

    DepartmentItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate, List list) {
        this.fragment = bioDataFragmentUpdate;
        this.list = list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Every item in list is cast to SchoolRelatedResponse.EntClass, and position must be a valid
        // index into it; both the id and the item are stored.
        RegistrationStudentActivity.registrationStudentModel.departmentId = ((SchoolRelatedResponse.EntClass) list.get(position)).id;
        RegistrationStudentActivity.registrationStudentModel.selectedDepartment = (SchoolRelatedResponse.EntClass) list.get(position);
        fragment.departamentEdit.setText(((SchoolRelatedResponse.EntClass) list.get(position)).name);
        // The color is looked up through the fragment's context, and requireContext throws
        // IllegalStateException if the fragment is no longer attached when the tap arrives.
        fragment.departamentEdit.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.black));
        fragment.departamentEdit.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }
}
