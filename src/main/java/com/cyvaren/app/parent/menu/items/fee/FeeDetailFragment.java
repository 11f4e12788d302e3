/*
 * Builds the payment page from two child fragments placed in their own containers, and shows the
 * hint once the school fees report a value. The listener is a static hook on FeesInfoFragment and
 * is set again on every view creation, so it always points at the current hint view.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;

/**
 * The "Make Payment" page: the school fees (FeesInfoFragment) above the ICT/SIMS subscription
 * (FeeTermFragment). The hint above the school fees shows once they have loaded.
 */
public class FeeDetailFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FeeDetailFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fee_detail_fragment, container, false);
        View hint = view.findViewById(R.id.fee_detail_hint);
        // FeesInfoFragment calls this after every non-empty load, so it must be set before the
        // fragment is added.
        FeesInfoFragment.setOnValueChangedListener(() -> hint.setVisibility(View.VISIBLE));
        // On a restore, the child fragment manager brings both children back itself, so they are
        // added only on a fresh creation.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.school_fee_container, new FeesInfoFragment())
                    .replace(R.id.subscription_fee_container, new FeeTermFragment())
                    .commit();
        }
        return view;
    }
}
