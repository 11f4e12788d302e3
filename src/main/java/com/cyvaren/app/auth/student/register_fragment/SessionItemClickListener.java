/*
 * Handles a tap in a session list. It records the chosen entry in RegistrationStudentActivity's
 * static registrationStudentModel and in the fragment's own sessionid, asks the fragment to load
 * terms, and shows the name in bold black in sessionEdit. While the static active flag is true, it
 * also requests fees for that session. Long presses do nothing.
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

class SessionItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;
    final List list;

    SessionItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate, List list) {
        this.fragment = bioDataFragmentUpdate;
        this.list = list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each item is cast to SchoolRelatedResponse.EntClass, and position must be a valid index
        // into list.
        RegistrationStudentActivity.registrationStudentModel.sessionId = ((SchoolRelatedResponse.EntClass) list.get(position)).id;
        RegistrationStudentActivity.registrationStudentModel.selectedSession = (SchoolRelatedResponse.EntClass) list.get(position);
        // The fragment's sessionid is updated before getTerms is called, so the fragment already
        // holds the new id when that call starts.
        fragment.sessionid = ((SchoolRelatedResponse.EntClass) list.get(position)).id;
        fragment.getTerms();
        fragment.sessionEdit.setText(((SchoolRelatedResponse.EntClass) list.get(position)).name);
        fragment.sessionEdit.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.black));
        fragment.sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);
        // When active is false, the session is still chosen and terms are still requested; only
        // getFeee is skipped.
        if (RegistrationStudentActivity.active) {
            fragment.getFeee(((SchoolRelatedResponse.EntClass) list.get(position)).id);
        }
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }
}
