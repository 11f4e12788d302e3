/*
 * Binds a list of calendar events to rows of R.layout.calendar_item, one row per event, showing
 * the title and either a single start date or a start-to-end range. The list is replaced as a
 * whole through setData, which redraws every row. A null list, given either to the constructor or
 * to setData, becomes an empty one, so getItemCount and onBindViewHolder never meet null.
 */
package com.cyvaren.app.parent.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the month's events: title and dates. With hideDate the date is left out (the day is
 * already shown elsewhere).
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private final Context context;
    /**
     * Not final because setData replaces it; the caller's list is kept rather than copied.
     */
    private List<GetCalendarEventsResponse> events;
    private final boolean hideDate;

    public CalendarAdapter(Context context, ArrayList<GetCalendarEventsResponse> events, boolean hideDate) {
        this.context = context;
        this.events = events == null ? new ArrayList<>() : events;
        this.hideDate = hideDate;
    }

    public void setData(List<GetCalendarEventsResponse> events) {
        this.events = events == null ? new ArrayList<>() : events;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetCalendarEventsResponse event = events.get(position);
        holder.title.setText(event.title);
        // A range shows only when the end differs from the start: start "A" and end "B" give "A -
        // B", while a null end, or an end equal to "A", gives just "A".
        holder.date.setText(event.endDate == null || event.endDate.equals(event.startDate)
                ? event.startDate : event.startDate + " - " + event.endDate);
        // Set on every bind, so a recycled row always follows the adapter's hideDate.
        holder.date.setVisibility(hideDate ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it changes whenever rows shift.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.event_title);
            date = itemView.findViewById(R.id.event_date);
        }
    }
}
