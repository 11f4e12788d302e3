/*
 * Binds a list of report sessions to rows inflated from student_report_item. Each row puts the
 * session label in one text view and the term labels, joined by commas, in another. The list is
 * held by reference, with no copy. setData swaps the list and redraws every row, and each row's id
 * is its session id.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The report sessions: each row shows the session and the names of its terms.
 */
public class StudentReportAdapter extends RecyclerView.Adapter<StudentReportAdapter.ViewHolder> {
    private final Context context;
    /**
     * Must not be null, because getItemCount reads its size.
     */
    private List<GetStudentReportNewResponse.SessionsItem> sessions;

    public StudentReportAdapter(Context context, ArrayList<GetStudentReportNewResponse.SessionsItem> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    public void setData(List<GetStudentReportNewResponse.SessionsItem> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.student_report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetStudentReportNewResponse.SessionsItem session = sessions.get(position);
        holder.name.setText(session.getSession());
        StringBuilder terms = new StringBuilder();
        if (session.getTerms() != null) {
            for (GetStudentReportNewResponse.TermsItem term : session.getTerms()) {
                // The separator goes before every term except the first, so terms A, B and C give
                // "A, B, C". A session with null terms gets empty text.
                terms.append(terms.length() > 0 ? ", " : "").append(term.getTerm());
            }
        }
        holder.terms.setText(terms);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this id only when stable ids are turned on, and this adapter does not
        // turn them on itself.
        return sessions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView terms;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.session_name);
            terms = itemView.findViewById(R.id.session_terms);
        }
    }
}
