/*
 * Draws the current month as a title, a weekday header and a fixed grid of 6 rows by 7 cells, all
 * built in code in the constructor. showMonth numbers the cells, keeps each cell's date in
 * cellDates and marks a cell when eventsOn finds an event covering that day. setEvents replaces
 * the events and re-marks the grid. Once updateMainList has supplied a list, an adapter and an
 * empty-state text, setEvents fills that list too. A tap on a numbered cell hands its date and
 * that day's events to the listener.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.calendar.CalendarAdapter;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month grid (the current month) with the days that have events marked. Tapping a day hands its
 * date and its events to the listener; the events are also listed in the main list given to
 * {@link #updateMainList}.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateClickListener {
        void onDateClick(Date date, List<GetCalendarEventsResponse> events);
    }

    /** The format of the events' start_date and end_date. */
    private final SimpleDateFormat eventFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Set to the first day of the current month in the constructor; showMonth works on clones, so
     * this value never moves.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * 42 cells (6 weeks of 7) fit any month: a 31-day month that starts on Saturday puts day 31 at
     * index 36, in the sixth row.
     */
    private final TextView[] dayCells = new TextView[42];
    /**
     * Runs parallel to dayCells; an entry is null for a cell outside the month, which makes taps
     * and marks on that cell do nothing.
     */
    private final Date[] cellDates = new Date[42];
    private List<GetCalendarEventsResponse> events = new ArrayList<>();
    private OnDateClickListener onDateClickListener;
    private CalendarAdapter adapter;
    private RecyclerView mainList;
    private TextView noInfoText;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The title is formatted once, in the device locale, and the grid never changes month.
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        addView(title);
        LinearLayout weekDays = row(context);
        // getShortWeekdays is indexed by the Calendar constants, with SUNDAY as 1, so names[1] to
        // names[7] run from Sunday to Saturday and index 0 is unused.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekDays.addView(cell(context, names[Calendar.SUNDAY + i]));
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout days = row(context);
            for (int i = 0; i < 7; i++) {
                TextView day = cell(context, "");
                int index = week * 7 + i;
                // index is a new variable on each pass, so every lambda keeps its own cell number.
                day.setOnClickListener(v -> onDayClick(index));
                dayCells[index] = day;
                days.addView(day);
            }
        }
        // Events are still empty here, so the first drawing has numbers but no marks.
        showMonth();
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        // Each row is added to this view as soon as it is made, so rows appear in creation order:
        // the header first, then weeks 0 to 5.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        cell.setPadding(0, 12, 0, 12);
        cell.setText(text);
        // Width 0 with weight 1 shares the row equally among the 7 cells.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /** Numbers the cells of the month, the first week starting on Sunday. */
    private void showMonth() {
        Calendar day = (Calendar) month.clone();
        // Offset of day 1 from Sunday: a month that starts on Wednesday (DAY_OF_WEEK 4) gives 3,
        // so cell 3 shows 1 and cells 0 to 2 stay empty.
        int first = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int index = 0; index < dayCells.length; index++) {
            // With that offset of 3 and a 30-day month, cell 32 shows 30 and cells 33 to 41 are
            // blank.
            int number = index - first + 1;
            TextView cell = dayCells[index];
            if (number < 1 || number > length) {
                cell.setText("");
                cellDates[index] = null;
            } else {
                // Setting the day on the clone gives each cell a date at the current time of day;
                // eventsOn uses only its yyyy-MM-dd part.
                day.set(Calendar.DAY_OF_MONTH, number);
                cellDates[index] = day.getTime();
                cell.setText(String.valueOf(number));
            }
            boolean marked = !eventsOn(cellDates[index]).isEmpty();
            // The background and text colour are reset on every cell, so a day that lost its
            // events is unmarked on the next call.
            cell.setBackgroundResource(marked ? R.drawable.calendar_event_day : 0);
            cell.setTextColor(ContextCompat.getColor(getContext(), marked ? R.color.white : R.color.black));
        }
    }

    private void onDayClick(int index) {
        // Taps on empty cells, and all taps while no listener is set, are ignored.
        if (cellDates[index] != null && onDateClickListener != null) {
            onDateClickListener.onDateClick(cellDates[index], eventsOn(cellDates[index]));
        }
    }

    /** The events that take place on the given day (none for an empty cell). */
    private List<GetCalendarEventsResponse> eventsOn(Date date) {
        List<GetCalendarEventsResponse> found = new ArrayList<>();
        if (date == null) {
            return found;
        }
        // "yyyy-MM-dd" strings sort as their dates: the day lies from start_date to end_date
        String day = eventFormat.format(date);
        for (GetCalendarEventsResponse event : events) {
            // With no end date, the event covers a single day.
            String end = event.endDate == null ? event.startDate : event.endDate;
            // An event with no start date never matches. Example: an event from the 5th to the 7th
            // matches the 5th, 6th and 7th but not the 8th.
            if (event.startDate != null && event.startDate.compareTo(day) <= 0 && end.compareTo(day) >= 0) {
                found.add(event);
            }
        }
        return found;
    }

    /** Marks the days of the given events and shows them in the main list. */
    public void setEvents(List<GetCalendarEventsResponse> events) {
        // A null list becomes an empty one, so the checks below need no null tests; the list given
        // is kept by reference, not copied.
        this.events = events == null ? new ArrayList<>() : events;
        showMonth();
        // Until updateMainList is called, only the grid is updated; mainList and noInfoText are
        // set together with the adapter, so a non-null adapter means both exist.
        if (adapter != null) {
            adapter.setData(this.events);
            mainList.setVisibility(this.events.isEmpty() ? View.GONE : View.VISIBLE);
            noInfoText.setVisibility(this.events.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** The list (with its adapter and empty-state text) that shows the events of the month. */
    public void updateMainList(CalendarAdapter adapter, RecyclerView recyclerView, TextView noInfoText) {
        // Events set earlier are not pushed into the new list here; the next setEvents call fills
        // it.
        this.adapter = adapter;
        this.mainList = recyclerView;
        this.noInfoText = noInfoText;
    }

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }
}
