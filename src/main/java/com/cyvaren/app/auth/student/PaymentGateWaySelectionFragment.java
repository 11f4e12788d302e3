/*
 * Shows the active payment gateways from the list it is given, then hands off to the payment
 * screen for the tapped gateway and payment type. The two-argument constructor stores the caller's
 * bundle plus the type as arguments, and onCreate reads them back into fields. onCreateView
 * filters the list and fills the RecyclerView; the adapter's click calls onItemClick, which
 * records the gateway and routes through setFragment. For Remita, the host must be FeeActivity for
 * fee or session payments and RegistrationStudentActivity for registration.
 */
package com.cyvaren.app.auth.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.PaymentMethodAdapter;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.fee.PayActivity;
import com.cyvaren.app.parent.menu.items.fee.TermFee;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;
import com.cyvaren.app.server.model.response.student.Data;

import java.util.ArrayList;

public class PaymentGateWaySelectionFragment extends Fragment implements PaymentMethodAdapter.MyClickListener
{
	/** The system's constructor: the fragment is made again from its arguments. */
	public PaymentGateWaySelectionFragment() {
	}

	/**
	 * Expects "valuesArray" in the bundle. If it is missing, data is null and onCreateView throws.
	 * The bundle and the type are kept as the fragment's arguments, read in onCreate.
	 */
	public PaymentGateWaySelectionFragment(String type, Bundle bundle) {
			// The copy keeps the added type key out of the caller's bundle.
			Bundle arguments = new Bundle(bundle);
			arguments.putString("type", type);
			setArguments(arguments);
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = requireArguments();
			// These are unchecked casts: a value of another type under these keys fails with
			// ClassCastException, and a missing key gives null.
			data=(ArrayList<Data>) bundle.getSerializable("valuesArray");
			sessionId = (String) bundle.getSerializable("session_termid");
			termFees= (ArrayList<TermFee>) bundle.getSerializable("termData");
	        this.type = bundle.getString("type");
	}


	
	ArrayList<Data>data;
	ArrayList<TermFee>termFees;
	String type,paymentType="",sessionId ="";
    ImageView imgPaystack;
	String gateway_status;
	ArrayList<Data>newData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v= inflater.inflate(R.layout.fragment_payment_gate_way_selection, container, false);
		imgPaystack=v.findViewById(R.id.imgPaystack);
		// Rebuilt each time the view is created, so a recreated view does not list entries twice.
		// Adapter positions index this filtered list, not data.
		newData = new ArrayList<>();

		RecyclerView outerRecycler = v.findViewById(R.id.payment_method);
	     for (int i=0;i<data.size();i++){
	     	// Status matches without regard to case, so "Active" passes and "inactive" does not; a
	     	// null status throws.
	     	if (data.get(i).getStatus().equalsIgnoreCase("active")){
				newData.add(data.get(i));
			}
		}
		PaymentMethodAdapter adapter = new PaymentMethodAdapter(newData, this);
		outerRecycler.setHasFixedSize(true);
		outerRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
		outerRecycler.setAdapter(adapter);
		return v;
	}

    @Override
    public void onItemClick(int pos, String item, String publicKey) {
		paymentType = item;
		// pos comes from the adapter, which was built on newData, so it indexes the filtered list.
		gateway_status = newData.get(pos).getGateway_status();
		setFragment(publicKey);
    }

	private void setFragment(String publicKey) {
		Bundle bundle = new Bundle();
		bundle.putString("publicKey", publicKey);
		bundle.putString("gatewayStatus", gateway_status);
		bundle.putString("payment_type", type);
		bundle.putString("session_termid", sessionId);
		bundle.putSerializable("termData", termFees);

		// Gateway names match without regard to case, as do type values of "session". "fee" and
		// "registration" must match exactly, and any other combination does nothing.
		if (paymentType.equalsIgnoreCase("remita")) {
			// Fee and session payments by Remita both get RemitaFeePaymentFragment with the
			// bundle, while registration gets RemitaPaymentFragment without it.
			if (type.equals("fee")){
				((FeeActivity)requireActivity()).getFragment(new RemitaFeePaymentFragment(), bundle);
			} else if (type.equalsIgnoreCase("session")) {
				((FeeActivity)requireActivity()).getFragment(new RemitaFeePaymentFragment(), bundle);
			} else if (type.equals("registration")) {
				((RegistrationStudentActivity)requireActivity()).getFragment(new RemitaPaymentFragment());
			}
		} else if (paymentType.equalsIgnoreCase("paystack")) {
			if (type.equals("fee")){
				// The current activity finishes before PayActivity starts, so Back does not return
				// here. The fee path passes only the public key; the session path also passes the
				// type and session_termid.
				requireActivity().finish();
				Intent intent = new Intent(getActivity(), PayActivity.class);
				intent.putExtra("publicKey", publicKey);
				startActivity(intent);
			} else if (type.equalsIgnoreCase("session")) {
				requireActivity().finish();
				Intent intent = new Intent(getActivity(), PayActivity.class);
				intent.putExtra("publicKey", publicKey);
				intent.putExtra("payment_type", type);
				intent.putExtra("session_termid", sessionId);
				startActivity(intent);
			} else if (type.equals("registration")) {
				((RegistrationStudentActivity)requireActivity()).getFragment(new RegistrationFeePay());
			}
		}
	}



}
