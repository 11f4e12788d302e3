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

/**
 * Handles a tap on a row of the Lga popup: stores the chosen StateData.Lga, shows its lgaName and
 * closes the popup.
 */
class LgaItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    final BioDataFragmentUpdate fragment;
    final LgaCustomAdapter adapter;
    final PopupWindow popupWindow;


    LgaItemClickListener(BioDataFragmentUpdate bioDataFragmentUpdate, LgaCustomAdapter lgaCustomAdapter, PopupWindow popupwindow) {
        fragment = bioDataFragmentUpdate;
        adapter = lgaCustomAdapter;
        popupWindow = popupwindow;
    }

    @Override
    public void onItemClick(View view, int i) {
        // Items are read from the adapter's data at tap time, so i refers to the row the adapter
        // shows now, not to a list captured earlier.
        RegistrationStudentActivity.registrationStudentModel.lgaId = ((StateData.Lga) adapter.getData().get(i)).id;
        RegistrationStudentActivity.registrationStudentModel.selectedLga = (StateData.Lga) adapter.getData().get(i);
        fragment.lgaText.setText(((StateData.Lga) adapter.getData().get(i)).lgaName);
        fragment.lgaText.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.black));
        fragment.lgaText.setTypeface(Typeface.DEFAULT_BOLD);
        // The popup is closed only after the model and the field have both been updated.
        popupWindow.dismiss();
    }

    @Override
    public void onLongItemClick(View view, int i) {
    }
}
