/*
 * Handles a tap in a popup list backed by LgaCustomAdapter. It stores the tapped entry and its id
 * in RegistrationStudentActivity's static registrationStudentModel and shows the entry's lgaName
 * in bold black in the fragment's lgaText field. It then closes the popup, so one tap both chooses
 * and ends the picker. Long presses do nothing.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.LgaCustomAdapter;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.server.model.StateData;

class LgaItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;
    /**
     * Must be the adapter bound to the RecyclerView this listener is attached to, or position
     * would index a different dataset.
     */
    final LgaCustomAdapter adapter;
    final PopupWindow popupWindow;


    LgaItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate, LgaCustomAdapter lgaCustomAdapter, PopupWindow popupwindow) {
        fragment = bioDataFragmentUpdate;
        adapter = lgaCustomAdapter;
        popupWindow = popupwindow;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Items are read from the adapter's data at tap time, so position refers to the row the adapter
        // shows now, not to a list captured earlier.
        RegistrationStudentActivity.registrationStudentModel.lgaId = adapter.getData().get(position).id;
        RegistrationStudentActivity.registrationStudentModel.selectedLga = adapter.getData().get(position);
        fragment.lgaText.setText(adapter.getData().get(position).lgaName);
        fragment.lgaText.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.black));
        fragment.lgaText.setTypeface(Typeface.DEFAULT_BOLD);
        // The popup is closed only after the choice is stored and shown, so the selection survives
        // even though the list disappears.
        popupWindow.dismiss();
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }
}
