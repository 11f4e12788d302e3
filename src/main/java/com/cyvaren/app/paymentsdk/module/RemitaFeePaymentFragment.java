/*
 * Builds a read-only summary screen for a fee payment. It shows the amount from PayActivity's
 * static currency and payableFee, then the gateway status and one line per TermFee, both read from
 * the arguments. Back returns to the previous screen and Pay only shows a dialog, so no request is
 * made here. The static fields must already hold the amount when the view is created.
 */
package com.cyvaren.app.paymentsdk.module;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.fee.PayActivity;
import com.cyvaren.app.parent.menu.items.fee.TermFee;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The Remita gateway's screen for a school fee or a subscription: the amount, the terms paid for
 * and the gateway's state, from the arguments publicKey, gatewayStatus, payment_type,
 * session_termid and termData. The Remita billing service can't be reached from the app, so Pay
 * ends unpaid and nothing is recorded.
 */
public class RemitaFeePaymentFragment extends Fragment {

    /**
     * The public no-argument constructor the system uses to recreate the fragment; data arrives
     * through the arguments.
     */
    public RemitaFeePaymentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remita_fee_payment_fragment, container, false);
        // Missing arguments are treated as an empty Bundle, so the lookups below simply return
        // null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView amount = view.findViewById(R.id.remita_amount);
        TextView details = view.findViewById(R.id.remita_details);

        // Grouped in the device locale: a payableFee of 12500 shows as 12,500 under an English
        // locale.
        amount.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(PayActivity.payableFee));
        StringBuilder text = new StringBuilder(getString(R.string.remita_gateway_status, String.valueOf(args.getString("gatewayStatus"))));
        // The term list travels as a Serializable ArrayList; with no list, the details hold only
        // the status line.
        ArrayList<TermFee> terms = (ArrayList<TermFee>) args.getSerializable("termData");
        if (terms != null) {
            for (TermFee term : terms) {
                // Each term adds a line with its name and session.
                text.append('\n').append(term.termName).append(' ').append(term.session);
            }
        }
        details.setText(text);

        view.findViewById(R.id.remita_back).setOnClickListener(v -> requireActivity().onBackPressed());
        // OK closes the dialog and leaves the screen as it was.
        view.findViewById(R.id.remita_pay).setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setTitle(R.string.remita_title)
                .setMessage(R.string.remita_unreachable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show());
        return view;
    }
}
