/*
 * Shows the registration fee of the student being registered, using the same layout as the
 * school-fee screen. onCreateView wires Back and Pay, then at once requests the fee for the static
 * RegistrationStudentActivity.registrationStudentModel, so that model must be filled before this
 * fragment is shown. The answer fills the amount and an HTML title and description, or shows a
 * toast. Pay only opens a dialog and never changes the fee or the registration.
 */
package com.cyvaren.app.paymentsdk.module;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The registration fee by Remita: shows the fee of the student's session. The Remita gateway can't
 * be reached from the app, so Pay ends with the fee unpaid and the student not registered.
 */
public class RemitaPaymentFragment extends Fragment {

    /**
     * Fields because the fee callback fills them after onCreateView has returned.
     */
    private TextView amount, details;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remita_fee_payment_fragment, container, false);
        amount = view.findViewById(R.id.remita_amount);
        details = view.findViewById(R.id.remita_details);
        view.findViewById(R.id.remita_back).setOnClickListener(v -> requireActivity().onBackPressed());
        // A null OK listener still closes the dialog, because the button dismisses it by default.
        view.findViewById(R.id.remita_pay).setOnClickListener(v -> new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.remita_title)
                .setMessage(R.string.remita_unreachable)
                .setPositiveButton(android.R.string.ok, null)
                .show());
        // Called after the views are found, because the callback writes into amount and details.
        getFeeDetails(RegistrationStudentActivity.registrationStudentModel);
        return view;
    }

    private void getFeeDetails(RegistrationStudentModel model) {
        // Asks for the fee of this user and session, with "fee" as the third argument; sessionId
        // is sent as text, so 3 becomes "3".
        APIClient.getClient().create(ApiInterface.class)
                .getRegistrationFeeDetails(Constants.getHeaders(), model.userName, "fee", String.valueOf(model.sessionId))
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                        GetRegistrationFee fee = response.body();
                        // An answer that arrives after the fragment has left its activity is
                        // dropped, since requireContext would throw then.
                        if (!isAdded()) {
                            return;
                        }
                        // Both the body and its data must be present to show the fee; otherwise a
                        // message is shown.
                        if (fee != null && fee.getData() != null) {
                            amount.setText(model.currencyString + " " + fee.getData().getFee());
                            // The title is bold and the description follows on a new line; any
                            // HTML in the description is rendered too.
                            details.setText(Html.fromHtml("<b>" + fee.getData().getTitle() + "</b><br>" + fee.getData().getDescription()));
                        } else {
                            // With no body, the HTTP status message is shown; otherwise the
                            // server's own message is shown.
                            Toast.makeText(requireContext(), fee == null ? response.message() : fee.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        if (isAdded()) {
                            // A call that got no answer shows the exception's message.
                            Toast.makeText(requireContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
