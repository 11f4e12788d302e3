/*
 * Handles a tap in a popup list of relationship names. It stores the tapped String, lowercased, as
 * guardianRelation in RegistrationStudentActivity's static registrationStudentModel, and shows it
 * in bold black in the fragment's relationShipg field. It then dismisses the popup. Long presses
 * do nothing.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;

import java.util.List;

class RelationItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;
    final List relations;
    final PopupWindow popupWindow;

    RelationItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate, List list, PopupWindow popupwindow) {
        fragment = bioDataFragmentUpdate;
        relations = list;
        popupWindow = popupwindow;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Items must be Strings. The model gets a lowercased copy in the default locale: "Father"
        // is stored as "father", while the field below shows "Father" unchanged.
        RegistrationStudentActivity.registrationStudentModel.guardianRelation = ((String) relations.get(position)).toLowerCase();
        fragment.relationShipg.setText((CharSequence) relations.get(position));
        fragment.relationShipg.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.black));
        fragment.relationShipg.setTypeface(Typeface.DEFAULT_BOLD);
        popupWindow.dismiss();
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }
}
