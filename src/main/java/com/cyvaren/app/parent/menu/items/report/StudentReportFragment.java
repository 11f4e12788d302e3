/*
 * Lists the student's report sessions and opens SelectReportActivity for the one tapped. The
 * session list is requested in onCreate and again on each pull-to-refresh. An ok response fills
 * the list field and three flags, which the tap handler later sends as intent extras. The header
 * with name, photo, class and division comes from the login info in SharedPreferenceManager. The
 * adapter starts empty in onCreateView and gets the sessions once the request succeeds.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView noInfoTextView;
    /**
     * Sessions from the last ok response; the tap handler indexes it by adapter position, so it
     * has to match what the adapter shows.
     */
    private List<GetStudentReportNewResponse.SessionsItem> list;
    private StudentReportAdapter adapter;
    /**
     * These flags come from the same response as the list and are forwarded unchanged to
     * SelectReportActivity.
     */
    private boolean isEysActive;
    private boolean isSubscriptionActive;
    private String subscription_type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists, and its callback uses swipeRefreshLayout,
        // recyclerView and adapter, so onCreateView has to run before the response arrives.
        gerReport();
    }

    private void gerReport() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getReportNew(
                Constants.getHeaders()
        ).enqueue(new Callback<BaseResponse<GetStudentReportNewResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetStudentReportNewResponse>> call, Response<BaseResponse<GetStudentReportNewResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Stops once the fragment is detached, since every later step needs the activity
                // or its views.
                if (getActivity() == null) {
                    return;
                }
                // The refresh spinner stops on every response (and on a failure), so a
                // pull-to-refresh ends whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The no-connection flag is checked before isOk, so such a body never
                        // updates the list.
                        if (response.body().isNoConnection())
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        else if (response.body().isOk()) {
                            list = response.body().getData().getSessions();
                            isEysActive = response.body().getData().isIsEysActive();
                            isSubscriptionActive = response.body().getData().isSubscriptionActive();
                            subscription_type = response.body().getData().getSubscriptionType();
                            // A null or empty session list hides the recycler and shows the
                            // no-info text instead.
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextView.setVisibility(View.VISIBLE);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // The error body is read only to show its message.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetStudentReportNewResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // One exact unresolved-host message gets a connection hint; any other failure
                // shows its raw message.
                if ("Unable to resolve host \"school-portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_report_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler);
        userIcon = view.findViewById(R.id.user_image);
        noInfoTextView = view.findViewById(R.id.noinfotext);
        userName = view.findViewById(R.id.user_name_field);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        // The name reads last, first, then middle, or just "Last First" when there is no middle
        // name.
        if (loginResponse.getMiddleName() != null)
            userName.setText(String.format("%s",
                    loginResponse.getLastName() + " " + loginResponse.getFirstName() + " " + loginResponse.getMiddleName())
            );
        else
            userName.setText(String.format("%s",
                    loginResponse.getLastName() + " " + loginResponse.getFirstName())
            );
        Picasso.get().load(loginResponse.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));
        // Rows fall in with this layout animation when the list is shown.
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list so the recycler has an adapter before the sessions arrive.
        adapter = new StudentReportAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A tap sends the whole session item as the Serializable "session" extra, along with the
        // three flags from the same response.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent reportAct = new Intent(getActivity(), SelectReportActivity.class);
                reportAct.putExtra("session", (Serializable) list.get(position));
                reportAct.putExtra("isEysActive", isEysActive);
                reportAct.putExtra("isSubscriptionActive", isSubscriptionActive);
                reportAct.putExtra("subscription_type", subscription_type);
                startActivity(reportAct);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        return view;
    }

    @Override
    public void onRefresh() {
        gerReport();
    }
}
