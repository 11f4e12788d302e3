/*
 * Shows a month calendar of events above a list of the same events, and offers logout. onCreate
 * builds the first day of the current month and requests that month's events. The callback feeds
 * the returned list to both the CalendarView and a CalendarAdapter, or shows a no-info text when
 * nothing comes back, so onCreateView must have bound those views before the answer arrives.
 * Tapping a date on the CalendarView calls showEventsDialog with that date's events. The logout
 * button opens a confirm popup whose yes choice calls logout, which ends the session on the server
 * and restarts at the login screen.
 */
package com.cyvaren.app.parent.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.parent.view.CalendarView;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarFragment extends Fragment {
    private RecyclerView recyclerView;
    private CalendarAdapter adapter;
    private CalendarView calendarView;
    private ImageView expandImage;
    private TextView noInfoTextView;

    /**
     * Formats as short weekday, day of month, short month name and year (the tapped date), using
     * the default locale.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd MMM yyyy");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blocking progress dialog is shown for the request; both callbacks hide it again before
        // anything else.
        new ShowDialog(getActivity()).show(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);

        // Calendar.MONTH is zero-based, hence month + 1 when the request string is built below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The "00" pattern pads to at least two digits and never cuts digits off, so month value 2
        // (March) becomes "03" and a four-digit year stays four digits; the result has the form
        // year-MM-01, the first day of the current month.
        DecimalFormat twoDigits = new DecimalFormat("00");
        twoDigits.setRoundingMode(RoundingMode.DOWN);
        date = (twoDigits.format(Double.valueOf(year)))+"-"+twoDigits.format(Double.valueOf(month + 1))+"-01";
        date1 = "2019-04-01";

        // Requests the events of the month starting at date, sending the shared headers from
        // Constants.
        service.getCalendarEvents(Constants.getHeaders(),date).enqueue(new Callback<BaseResponse<List<GetCalendarEventsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetCalendarEventsResponse>>> call, Response<BaseResponse<List<GetCalendarEventsResponse>>> response) {
                // Hidden before the attach check; after that check the fragment is known to have
                // an activity, which the toasts and Tools.logout below need.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body flags are tested in a fixed order: no connection first, then
                        // ok, then logout; a body matching none of them changes nothing on screen.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet",
                                    Toast.LENGTH_SHORT).show();

                        } else if (response.body().isOk()) {

                            // A null or empty list on an ok answer hides the list and shows the
                            // no-info text instead, and the calendar is not given any events.
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                calendarView.setEvents(response.body().getData());
                                adapter.setData(response.body().getData());
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfoTextView.setVisibility(View.GONE);
                            }else {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextView.setVisibility(View.VISIBLE);
                            }

                        } else if(response.body().isLogout()){
                            // The server marked the session as ended, so the local logout in Tools
                            // runs.
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    // For a non-2xx status, Tools.errorMessage turns the response into the toast
                    // text.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetCalendarEventsResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // A failure whose message equals this one host-resolution error, ignoring case,
                // gets a connectivity hint; any other failure shows its raw message after a
                // leading space.
                if ("Unable to resolve host \"server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Month-start string built in onCreate and sent as the event query.
     */
    String date;
    String date1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        calendarView = view.findViewById(R.id.calendar_view);
        expandImage = view.findViewById(R.id.expand_image);
        LayoutAnimationController layoutAnimationController =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        noInfoTextView = view.findViewById(R.id.noinfotext);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CalendarAdapter(getActivity(), new ArrayList<>(),false);
        // Hands the list adapter, the list and the no-info text to the CalendarView so it can
        // update them itself.
        calendarView.updateMainList(adapter,recyclerView,noInfoTextView);
        // Toggles the calendar between shown and gone, showing the down arrow while it is hidden
        // and the up arrow while it is shown.
        expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarView.getVisibility() == View.VISIBLE) {
                    calendarView.setVisibility(View.GONE);
                    expandImage.setImageDrawable(v.getResources().getDrawable(R.drawable.drawable_down));
                } else {
                    calendarView.setVisibility(View.VISIBLE);
                    expandImage.setImageDrawable(v.getResources().getDrawable(R.drawable.drawable_up));
                }
            }
        });
        // RecyclerView only accepts setHasStableIds while the adapter has no observers, so this
        // must come before setAdapter.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.logout).setOnClickListener(
                v -> showPopupLogout()
        );

        // CalendarView passes the tapped Date and that date's events to showEventsDialog.
        calendarView.setOnDateClickListener(this::showEventsDialog);

        return view;
    }

    /**
     * Full-screen popup asking to confirm logout; yes dismisses it and calls logout, no only
     * dismisses it.
     */
    private void showPopupLogout() {

        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);

        View viewPopup = LayoutInflater.from(getActivity()).inflate(R.layout.logout_popup, null, false);
        popupWindow.setContentView(viewPopup);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Touches outside the popup dismiss it; the background is a transparent color drawable.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().
                getColor(android.R.color.transparent)));

        TextView yesField = viewPopup.findViewById(R.id.yes_field);
        TextView noField = viewPopup.findViewById(R.id.no_field);
        yesField.setOnClickListener(v -> {
            popupWindow.dismiss();
            logout();
        });

        noField.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        // showAtLocation throws BadTokenException when the window token is no longer valid, such
        // as after the activity is gone; the popup is then not shown and the trace is printed.
        try {
            popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the server to end the session for this device id. On an ok answer it clears the stored
     * login data and restarts at LoginActivity; the other branches behave as in the event request.
     */
    public void logout() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        service.logout(Constants.getHeaders(), Constants.android_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet",
                                    Toast.LENGTH_SHORT).show();

                        } else if (response.body().isOk()) {

                            new SharedPreferenceManager(getActivity().getApplicationContext()).logOut();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops every activity of the old
                            // task, so back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else if(response.body().isLogout()){
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if ("Unable to resolve host \"server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a dialog listing the event titles for the tapped date; a null or empty list does
     * nothing, so dates without events open no dialog.
     */
    public void showEventsDialog(Date date,List<GetCalendarEventsResponse> responses){
        if (responses != null && !responses.isEmpty()) {
            // The dialog is sized to 90 percent of this fragment's view width; for example, 1080
            // px gives 972 px after the int cast. getView must be non-null here.
            int dialogWidth = getView().getWidth();
            View view = getLayoutInflater().inflate(R.layout.calendar_dialog, null);
            RecyclerView events = view.findViewById(R.id.events);
            TextView eventDate = view.findViewById(R.id.eventDate);
            events.setLayoutManager(new LinearLayoutManager(getActivity()));
            events.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            events.setAdapter(new EventsListAdapter(responses));
            eventDate.setText(displayFormat.format(date));
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the window's current attributes keeps its other settings, so only width and
            // height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = (int) (dialogWidth * 0.9f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The no-title feature has to be requested before setContentView, since Android
            // rejects feature requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Adapter for the dialog list: one row per event, showing only its title, with rows inflated
     * through the fragment's own inflater.
     */
    private class EventsListAdapter extends RecyclerView.Adapter<EventsListAdapter.EventsItemHolder>{

        List<GetCalendarEventsResponse> events;

        public EventsListAdapter(List<GetCalendarEventsResponse> events){
            this.events = events;
        }

        @NonNull
        @Override
        public EventsItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.dialog_events_item_layout,viewGroup,false);
            return new EventsItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventsItemHolder eventsItemHolder, int position) {
            GetCalendarEventsResponse event = events.get(position);
            eventsItemHolder.eventName.setText(event.title);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return events != null ? events.size() : 0;
        }

        class EventsItemHolder extends RecyclerView.ViewHolder {

            TextView eventName;

            public EventsItemHolder(@NonNull View itemView) {
                super(itemView);
                eventName = itemView.findViewById(R.id.eventname);
            }
        }
    }

}
