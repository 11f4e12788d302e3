/*
 * Loads the signed-in user's school fee items from the server whenever the fragment resumes or is
 * pulled to refresh. It keeps only items whose session status is Active, narrows them to one per
 * session or per term, and hands them to NewFeesInfoAdapter. Ticking rows calls addAmount, which
 * keeps a running total in total_amount and a list of TermFee entries in arrayList; onResume
 * empties both. Tapping a row opens a session popup, and once a row is ticked, tapping tv_fee
 * opens a terms popup built from arrayList; both popups write the charged total into
 * PayActivity.payableFee. Their pay buttons fetch the available gateways in
 * subscriptionFeeDetails, which opens a selection screen, PayActivity or the Remita fragment.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.PaymentGateWaySelectionFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.student.Data;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FeeTermFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeeTermFragment extends Fragment implements NewFeesInfoAdapter.OnReciptItemlistener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static boolean flagRefresh = false;

    private String mParam1;
    private String mParam2;
    private SharedPreferenceManager spm;
    private NewFeesInfoAdapter adapter;
    /**
     * Raw section items from the last successful response; onItemClicked only checks it to tell
     * whether any data has arrived.
     */
    private List<NewGetSchoolFeeResponse.SectionItemsItem> list;
    /**
     * Rows currently handed to the adapter, in adapter order, so a click or checkbox position
     * indexes it directly; every setDataInAdapter call rebuilds it.
     */
    private ArrayList<TempFee> listTemp;
    /**
     * Whole last response; its amount_to_be_paid and service_charges drive every total shown on
     * this screen.
     */
    private NewGetSchoolFeeResponse mainList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * total_amount is the sum of ticked rows before service charge; totalWithCharge adds the
     * charge on top and is the value text_amount shows.
     */
    double total_amount, totalWithCharge;

    TextView tv_fee;
    private RecyclerView recyclerView;
    //adapter variables
    ArrayList<TermFee> arrayList;
    ArrayList<Integer> arrayListPOs;
    TextView text_term;
    TextView text_amount;
    //fee variables
    double value = 0.00;
    private TextView noInfoText;
    private RelativeLayout mainContainer;
    TextView totalPrice;
    LinearLayout linear_total_amount;
    /**
     * Id of the item whose popup was opened last, written by showPopup and showPopupTerm; being
     * static, it outlives this fragment instance.
     */
    public static int feeID = 0;

    public FeeTermFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeeTermFragment.
     */
    public static FeeTermFragment newInstance(int param1, String param2) {
        FeeTermFragment fragment = new FeeTermFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fee_term, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //get shared preferences
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        //init views
        recyclerView = view.findViewById(R.id.recycler);
        text_term = view.findViewById(R.id.text_term);
        linear_total_amount = view.findViewById(R.id.linear_total_amount);
        tv_fee = view.findViewById(R.id.tv_fee);

        // Created once per view; onResume clears it on every return to the screen, while
        // pull-to-refresh leaves it as it is.
        arrayList = new ArrayList<>();
        arrayListPOs = new ArrayList<>();
        text_amount = view.findViewById(R.id.text_amount);
        mainContainer = view.findViewById(R.id.main_container);
        noInfoText = view.findViewById(R.id.nofeestext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        //set recycler layout animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        //init and set adapter
        adapter = new NewFeesInfoAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        // The adapter starts empty; rows arrive only after getFeesInfo's response passes through
        // setDataInAdapter.
        recyclerView.setAdapter(adapter);
        // Row clicks and checkbox changes come back to this fragment through onItemClicked and
        // onCheckBoxClicked.
        adapter.setListener(this);
        //set refresh listener
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //set loading
        swipeRefreshLayout.setRefreshing(true);
        //make call to api
        new ShowDialog(getActivity()).show(true);
        // getFeesInfo is asynchronous, so the clearing below runs before the response arrives; the
        // response rebuilds the rows but never touches arrayList or total_amount.
        getFeesInfo();
        arrayList.clear();
        // The running total goes with the dropped terms, or the next tick adds to a stale sum.
        total_amount = 0;
    }

    public void getFeesInfo() {
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // getUserInfo().getData() is cast to LoginResponse, so it must hold login data here; its
        // session id identifies the user to the fee endpoint.
        LoginResponse user = (LoginResponse) spm.getUserInfo().getData();
        Call<BaseResponse<NewGetSchoolFeeResponse>> call = apiService.getNewSchoolFee(Constants.getHeaders(), user.getSession_id());
        // enqueue runs the request off the main thread and delivers the callbacks on it, which is
        // why they can change views directly.
        call.enqueue(new Callback<BaseResponse<NewGetSchoolFeeResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<NewGetSchoolFeeResponse>> call, Response<BaseResponse<NewGetSchoolFeeResponse>> response) {
                // The spinner is stopped before the isAdded check, so it does not keep spinning
                // after the fragment is detached.
                if (null != swipeRefreshLayout)
                    swipeRefreshLayout.setRefreshing(false);
                // The user may have left the fee screen meanwhile: nothing left to show it on.
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Flags on the body, not the HTTP code, decide the outcome: no connection,
                        // ok, or logout; a body with none of them set changes nothing.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The total bar is hidden on each reload, although arrayList and
                            // total_amount keep whatever was ticked before.
                            linear_total_amount.setVisibility(View.GONE);

                            list = response.body().getData().getSectionItems();
                            mainList = response.body().getData();
                            // With no items the adapter keeps its previous rows; only visibility
                            // changes.
                            if (list == null || list.isEmpty()) {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // From the report screen only the term saved in preferences is
                                // shown (or every session). Any other origin shows every
                                // deduplicated term or session.
                                if (spm.getFromwhere().equals("report")){
                                    List<NewGetSchoolFeeResponse.SectionItemsItem> filterByTerm = new ArrayList<>();

                                    // Term mode wins when both flags are set, because the session
                                    // check is an else branch.
                                    if (response.body().getData().isTermActive()) {
                                        spm.setSubscrtiptiontype("term");
                                        text_term.setVisibility(View.VISIBLE);
                                        // Only the first deduplicated item whose term id equals
                                        // the saved term id is kept; with no match the adapter
                                        // receives an empty list. The true flag marks this
                                        // filtered case for the adapter.
                                        for (NewGetSchoolFeeResponse.SectionItemsItem item : removeDuplicatesFromListInTerms(list)){
                                            if (spm.getTermid().equals(item.getTermId())){
                                                filterByTerm.add(item);
                                                break;
                                            }
                                        }
                                        setDataInAdapter(filterByTerm, mainList, true);
                                    } else if (response.body().getData().isSessionActive()) {
                                        spm.setSubscrtiptiontype("session");
                                        text_term.setVisibility(View.GONE);
                                        if (list == null || list.isEmpty()) {
                                            noInfoText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            setDataInAdapter(removeDuplicatesFromList(list), mainList, false);
                                            noInfoText.setVisibility(View.GONE);
                                        }
                                    }
                                    // This also runs when neither flag is set, and in that case
                                    // the adapter keeps its old rows.
                                    noInfoText.setVisibility(View.GONE);

                                }
                               else {
                                        if (response.body().getData().isTermActive()) {
                                            spm.setSubscrtiptiontype("term");
                                            text_term.setVisibility(View.VISIBLE);
                                            if (list == null || list.isEmpty()) {
                                                noInfoText.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            } else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                // Every active term appears, one per term id, sorted
                                                // by term id.
                                                setDataInAdapter(removeDuplicatesFromListInTerms(list), mainList, false);
                                                noInfoText.setVisibility(View.GONE);
                                            }
                                        } else if (response.body().getData().isSessionActive()) {
                                            spm.setSubscrtiptiontype("session");
                                            text_term.setVisibility(View.GONE);
                                            if (list == null || list.isEmpty()) {
                                                noInfoText.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            } else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                // One row per active session.
                                                setDataInAdapter(removeDuplicatesFromList(list), mainList, false);
                                                noInfoText.setVisibility(View.GONE);
                                            }
                                        }
                                    }


                            }
                        } else if (response.body().isLogout()) {
                            //logout user
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Non-2xx HTTP responses show the message Tools.errorMessage builds from the
                    // response.
                    Toast.makeText(getActivity(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<NewGetSchoolFeeResponse>> call, Throwable t) {
                if (null != swipeRefreshLayout)
                    swipeRefreshLayout.setRefreshing(false);
                if (!isAdded())
                    return;
                // Only this exact host-resolution failure text, compared ignoring case, gets the
                // connectivity hint; any other failure shows its own message.
                if ("Unable to resolve host \"fees-server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(getActivity(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Wraps each item in a TempFee and stores the result in listTemp, so click positions map back
     * to items. The adapter also receives both mode flags, the report-filter flag and
     * amount_to_be_paid rounded to a whole number, e.g. 4999.6 becomes 5000.
     */
    private void setDataInAdapter(List<NewGetSchoolFeeResponse.SectionItemsItem> list, NewGetSchoolFeeResponse mainList, boolean filerTermData) {
        //get paid and un paid payments
        listTemp = new ArrayList<>();
        for (NewGetSchoolFeeResponse.SectionItemsItem feesItem : list) {
            TempFee tempFee = new TempFee();
            tempFee.feeResponse = feesItem;
            // The break keeps only the first paid record; later payments on the same item are not
            // passed on, and an item with none leaves paidData null.
            for (NewGetSchoolFeeResponse.PaidData publishItem : feesItem.getPaidData()) {
                tempFee.paidData = publishItem;
                break;
            }
            listTemp.add(tempFee);
        }
        adapter.setData(listTemp, mainList.isSessionActive(), mainList.isTermActive(), filerTermData,
                Math.round(mainList.getAmount_to_be_paid()));
    }


    //fetch the payment gateways and open the matching payment screen
    private void subscriptionFeeDetails(NewGetSchoolFeeResponse.SectionItemsItem itemList) {
        mainList.getSectionId();
        // A fresh preference manager reads the user name at call time; this local shadows the
        // field of the same name.
        SharedPreferenceManager spm = new SharedPreferenceManager(requireContext());
        LoginResponse loginResponse = (LoginResponse) spm.getUserInfo().getData();

        // The request asks for the "subscription" fee type; the lambda handles the result
        // ServerApi delivers.
        ServerApi.getSubscriptionFeeData(getActivity(), loginResponse.getUserName(),
                "subscription", (GetRegistrationFeeBusiness response) -> {
                        // Only status code 200 counts as success; anything else shows the server's
                        // message.
                        if (response.getStatusCode() == 200) {

                            // More than one gateway opens the selection screen, and exactly one
                            // goes straight to its payment screen. With none there is nowhere to
                            // pay.
                            if (response.getData().size() > 1) {
                                // The gateways are copied into an ArrayList because
                                // Bundle.putSerializable needs a Serializable, and the List
                                // interface is not one.
                                List<Data> responseItems = response.getData();
                                ArrayList<Data> list = new ArrayList<>(responseItems.size());
                                list.addAll(responseItems);

                                Bundle args = new Bundle();
                                // termData is arrayList, the terms ticked through addAmount; it is
                                // empty if nothing has been ticked since the last resume.
                                args.putSerializable("termData", arrayList);
                                args.putSerializable("session_termid", itemList.getSessionId());
                                args.putSerializable("valuesArray", list);

                                ((FeeActivity) getActivity())
                                        .getFragment(new PaymentGateWaySelectionFragment("session", args));
                            } else if (response.getData().isEmpty()) {
                                Toast.makeText(getContext().getApplicationContext(), R.string.fee_no_gateway, Toast.LENGTH_SHORT).show();
                            } else if (response.getData().get(0).getType().equalsIgnoreCase("paystack")) {
                                // When the single gateway's type is paystack (compared ignoring
                                // case), PayActivity opens with the clicked item's session id and
                                // that gateway's public key.
                                Intent intent = new Intent(getActivity(), PayActivity.class);
                                intent.putExtra("payment_type", "session");
                                intent.putExtra("termData", arrayList);
                                intent.putExtra("session_termid", itemList.getSessionId());
                                intent.putExtra("publicKey", response.getData().get(0).getPublic_key());
                                startActivity(intent);

                            } else {
                                // Any other single gateway goes to the Remita fragment; its public
                                // key is stored globally in Constants.PUBLIC_KEY as well as in the
                                // bundle.
                                Constants.PUBLIC_KEY = response.getData().get(0).getPublic_key();
                                Bundle args = new Bundle();
                                args.putString("publicKey", response.getData().get(0).getPublic_key());
                                args.putSerializable("termData", arrayList);
                                args.putString("gatewayStatus", response.getData().get(0).getGateway_status());

                                ((FeeActivity) getActivity())
                                        .getFragment(new RemitaFeePaymentFragment(), args);

                            }

                        } else {
                            Toast.makeText(getContext().getApplicationContext(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                });

    }

    //remove duplicates from list
    public List<NewGetSchoolFeeResponse.SectionItemsItem> removeDuplicatesFromList(List<NewGetSchoolFeeResponse.SectionItemsItem> list) {
        // Keeps items whose session status is Active (case ignored), one per session id; a later
        // item with the same id replaces the earlier one. For A and B in session 1 and C in
        // session 2, the map ends as 1→B and 2→C, so two rows remain.
        Map<String, NewGetSchoolFeeResponse.SectionItemsItem> resultStringMap = new HashMap<String, NewGetSchoolFeeResponse.SectionItemsItem>();
        List<NewGetSchoolFeeResponse.SectionItemsItem> resultList = new ArrayList<NewGetSchoolFeeResponse.SectionItemsItem>();
        //create map with session ID as key and item as value
        for (NewGetSchoolFeeResponse.SectionItemsItem feesItem : list) {
            if (feesItem.getSession_status().equalsIgnoreCase("Active"))
                resultStringMap.put(feesItem.getSessionId(), feesItem);
        }
        //get result list from values of map
        for (Object id : resultStringMap.keySet()) {
            resultList.add(resultStringMap.get(id.toString()));
        }
        // The result follows the HashMap's key iteration order reversed, not the order the server
        // sent.
        Collections.reverse(resultList);
        return resultList;
    }

    /**
     * Works like removeDuplicatesFromList but is keyed by term id; the filter still checks session
     * status, so terms of inactive sessions are dropped.
     */
    public List<NewGetSchoolFeeResponse.SectionItemsItem> removeDuplicatesFromListInTerms(List<NewGetSchoolFeeResponse.SectionItemsItem> list) {
        Map<String, NewGetSchoolFeeResponse.SectionItemsItem> resultStringMap = new HashMap<String, NewGetSchoolFeeResponse.SectionItemsItem>();
        List<NewGetSchoolFeeResponse.SectionItemsItem> resultList = new ArrayList<NewGetSchoolFeeResponse.SectionItemsItem>();
        //create map with term ID as key and item as value

        for (NewGetSchoolFeeResponse.SectionItemsItem feesItem : list) {
            if (feesItem.getSession_status().equalsIgnoreCase("Active"))
                resultStringMap.put(feesItem.getTermId(), feesItem);
        }
        //get result list from values of map
        for (Object id : resultStringMap.keySet()) {
            resultList.add(resultStringMap.get(id.toString()));

        }

        // Term ids are compared as strings, so the order is lexicographic: "10" sorts before "9".
        Collections.sort(resultList, new Comparator<NewGetSchoolFeeResponse.SectionItemsItem>() {
            @Override
            public int compare(final NewGetSchoolFeeResponse.SectionItemsItem object1, final NewGetSchoolFeeResponse.SectionItemsItem object2) {
                return object1.getTermId().compareTo(object2.getTermId());
            }

        });
        return resultList;
    }

    @Override
    public void onRefresh() {
        // Reloads only; unlike onResume it keeps arrayList and total_amount and shows no
        // ShowDialog.
        getFeesInfo();
    }

    @Override
    public void onItemClicked(int position) {
        //show popup for fee details; position indexes listTemp, the rows the adapter shows
        if (list != null && !list.isEmpty())
            showPopup(listTemp.get(position).feeResponse, mainList);
    }

    /**
     * Forwards checkbox changes to addAmount with the row's TempFee; the mainList guard stops any
     * adding before the first response has arrived.
     */
    @Override
    public void onCheckBoxClicked(int position, boolean isChecked) {
        if (mainList != null && !mainList.getSectionItems().isEmpty())
            addAmount(listTemp.get(position), isChecked, position, mainList);
    }

    @Override
    public void onSubmitReceiptClicked(int position) {
    }

    //onCheckedChange Method
    private void addAmount(TempFee listTemp, boolean isChecked, int position,
                           NewGetSchoolFeeResponse mainList) {

        // Every row adds the same amount, because amount_to_be_paid comes from the whole response,
        // not from the clicked row.
        value = mainList.getAmount_to_be_paid();
        //increment amount
        if (isChecked) {
            TermFee feesItem = new TermFee();
            // A tick adds the amount and records a TermFee keyed by row position, which a later
            // untick uses to find the entry again.
            total_amount += value;
            feesItem.term_id = listTemp.feeResponse.getTermId();
            feesItem.amount = value;
            feesItem.pos = position;
            feesItem.termName = listTemp.feeResponse.getTerm();
            feesItem.session_id = listTemp.feeResponse.getSessionId();
            feesItem.session = listTemp.feeResponse.getSession();
            arrayList.add(feesItem);
        }
        //decrement amount
        else {
            TermFee feesItem = new TermFee();
            // An untick subtracts first, then drops the matching entry.
            total_amount -= value;

            // With no recorded entries the total is forced to zero, the bar is hidden and the
            // method returns before the charge and tv_fee steps.
            if (arrayList.size() == 0) {
                PayActivity.payableFee = 0;
                total_amount = 0.00;
                if (total_amount > 0) {
                    linear_total_amount.setVisibility(View.VISIBLE);
                } else {
                    linear_total_amount.setVisibility(View.GONE);
                }
                text_amount.setText("0");
                return;
            } else if (arrayList.size() > 1) {
                // With several entries, the one whose pos matches the row is removed; if none
                // matches, nothing is removed.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).pos == position) {
                        arrayList.remove(arrayList.get(i));
                        break;
                    }
                }
            } else {
                // With exactly one entry it is removed without checking its position.
                arrayList.remove(0);
            }
        }

        if (total_amount > 0)
            linear_total_amount.setVisibility(View.VISIBLE);
        else
            linear_total_amount.setVisibility(View.GONE);


        // Here payableFee holds the whole-number total before charge; the popups later overwrite
        // it with the charged total.
        PayActivity.payableFee = Math.round(total_amount);
        NumberFormat formatter = NumberFormat.getNumberInstance();
        // The service charge is a percentage of the running total: 5000 at 1.5 gives 75, so 5075
        // is shown, grouped by the default locale, e.g. 5,075.
        double tax_amount = (total_amount * mainList.getService_charges()) / 100;
        totalWithCharge = total_amount + tax_amount;
        text_amount.setText(PayActivity.currency + " " +
                formatter.format(Math.round(totalWithCharge)));

        // The listener is replaced on each change. total_amount and arrayList are fields read when
        // the label is tapped, but listTemp here is the parameter, the row toggled last, whose
        // description and account number the popup shows.
        tv_fee.setOnClickListener(v -> {
            showPopupTerm(total_amount, arrayList, listTemp, mainList);
        });
    }

    /**
     * Shows one item with the service charge in a full-screen popup; its pay button sends that
     * item to subscriptionFeeDetails.
     */
    private void showPopup(NewGetSchoolFeeResponse.SectionItemsItem response, NewGetSchoolFeeResponse mainList) {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.fee_popup_session, null, false);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // A transparent background keeps the fragment visible behind the full-screen popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View closeBtn = popupView.findViewById(R.id.close_icon);
        TextView tvSchoolName = popupView.findViewById(R.id.school_name);
        // totalPrice is a field, but each new popup repoints it to its own view.
        totalPrice = popupView.findViewById(R.id.total_price);
        TextView tvTermName = popupView.findViewById(R.id.textView46);
        TextView tvPrintReceipt = popupView.findViewById(R.id.rcpt_submit);
        TextView makePayment = popupView.findViewById(R.id.make_payment);
        TextView subtotal = popupView.findViewById(R.id.subtotal);
        TextView lbl_sub_total = popupView.findViewById(R.id.lbl_subtotal);
        TextView tv_tax = popupView.findViewById(R.id.tv_tax);
        lbl_sub_total.setText(mainList.getSectionTitle());
        makePayment.setVisibility(View.VISIBLE);


        // feeID records the item on display before either button can be pressed.
        feeID = response.getId();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing reloads the fee list, so the adapter rows are rebuilt from a fresh
                // response.
                popupWindow.dismiss();
                getFeesInfo();
            }
        });

        makePayment.setOnClickListener(view -> {
            subscriptionFeeDetails(response);
            popupWindow.dismiss();
        });

        // The subtotal is the response-wide amount, rounded, not one taken from the clicked item;
        // 12000 at 2.5% gives a 300 charge and a 12300 total.
        double total_term = Math.round(mainList.getAmount_to_be_paid());
        NumberFormat formatter = NumberFormat.getNumberInstance();
        subtotal.setText(PayActivity.currency + " " + formatter.format(total_term));
        // payableFee is first set to the rounded subtotal, then overwritten with the charged total
        // a few steps below.
        PayActivity.payableFee = total_term;
        // The tax line shows only the percentage, not the charged amount.
        tv_tax.setText("+ " + PayActivity.currency + "(" + mainList.getService_charges() + "%)");
        double tax_amount = (total_term * mainList.getService_charges()) / 100;
        total_term = total_term + tax_amount;
        PayActivity.payableFee = Math.round(total_term);
        totalPrice.setText(PayActivity.currency + " " + formatter.format(Math.round(total_term)));

        tvSchoolName.setText(mainList.getSectionTitle());
        tvTermName.setText(response.getDescription());


        try {
            // showAtLocation throws BadTokenException when the activity's window is no longer
            // valid; the exception is printed instead of crashing the app.
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ticked terms, their summed amount and the service charge; data is the row toggled
     * last and supplies the description and account number.
     */
    private void showPopupTerm(double amount, ArrayList<TermFee> termData, TempFee data, NewGetSchoolFeeResponse mainList) {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.fee_popup_terms, null, false);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View closeBtn = popupView.findViewById(R.id.close_icon);
        TextView tvSchoolName = popupView.findViewById(R.id.school_name);
        totalPrice = popupView.findViewById(R.id.total_price);
        TextView tvTermName = popupView.findViewById(R.id.textView46);
        TextView tvAccount = popupView.findViewById(R.id.textView50);
        TextView subtotal = popupView.findViewById(R.id.subtotal);
        TextView lbl_sub_total = popupView.findViewById(R.id.lbl_subtotal);
        TextView tv_tax = popupView.findViewById(R.id.tv_tax);
        TextView makePayment = popupView.findViewById(R.id.make_payment);

        // feeID takes the id of the row toggled last, not of every ticked term.
        feeID = data.feeResponse.getId();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                getFeesInfo();
            }
        });

        makePayment.setOnClickListener(view -> {
            // Pay passes the response's first section item, so that item's session id is sent
            // whichever rows were ticked; the ticked terms themselves travel as arrayList.
            subscriptionFeeDetails(mainList.getSectionItems().get(0));
            popupWindow.dismiss();
        });

        NumberFormat formatter = NumberFormat.getNumberInstance();
        // amount is total_amount at tap time, already a sum over ticked rows, and the charge is
        // applied as in addAmount.
        subtotal.setText(PayActivity.currency + " " + formatter.format(Math.round(amount)));

        PayActivity.payableFee = Math.round(amount);
        tv_tax.setText("+ " + PayActivity.currency + "(" + mainList.getService_charges() + "%)");
        double tax_amount = (amount * mainList.getService_charges()) / 100;
        amount = amount + tax_amount;
        PayActivity.payableFee = Math.round(amount);
        totalPrice.setText(PayActivity.currency + " " + formatter.format(Math.round(amount)));
        // The school name comes from the mainList field, the other values from the parameter.
        tvSchoolName.setText(this.mainList.getSectionTitle());
        tvTermName.setText(data.feeResponse.getDescription());
        tvAccount.setText(data.feeResponse.getAccountNo());

        //initializing recyclerview and its components
        RecyclerView recycler = popupView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        NewTermFeeInfoPopupAdapter adapter;

        //adding a placeholder first item, then the selected terms
        List<TermFee> popupTerms = new ArrayList<>();
        // The adapter therefore gets one more row than there are ticked terms, and the TermFee at
        // index 0 holds only default values.
        popupTerms.add(new TermFee());
        popupTerms.addAll(termData);
        adapter = new NewTermFeeInfoPopupAdapter(getActivity(), popupTerms);
        adapter.setHasStableIds(true);
        recycler.setAdapter(adapter);
        //setting the recyclerview on click listener
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        try {
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs one fee item with the first of its paid-data records. Being a non-static inner class,
     * each instance keeps a reference to this fragment.
     */
    public class TempFee {
        public NewGetSchoolFeeResponse.SectionItemsItem feeResponse;
        public NewGetSchoolFeeResponse.PaidData paidData;
    }
}
